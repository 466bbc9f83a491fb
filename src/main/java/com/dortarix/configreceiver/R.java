package com.dortarix.configreceiver;

public final class R {

   public final static class string {
      public static final int perm_writeConfig = 0x7f070029;
      public static final int permdesc_writeConfig = 0x7f07002a;
      public static final int permlab_writeConfig = 0x7f07002b;
   }
}
