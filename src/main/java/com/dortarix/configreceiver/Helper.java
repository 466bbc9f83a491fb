package com.dortarix.configreceiver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Helper {
   /**
    * The application's manifest meta-data string of that name, or null when there is none.
    */
   public static String getMetaDataString(Context context, String name) {
      try {
         ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
         return info.metaData == null ? null : info.metaData.getString(name);
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }
   }
}
