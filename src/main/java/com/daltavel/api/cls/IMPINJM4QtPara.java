/*
 * Holds a four-byte AccessPwd, a short TimeOut and four int type fields.
 */
package com.daltavel.api.cls;

public class IMPINJM4QtPara {
    public byte[] AccessPwd = new byte[4];
    public short TimeOut;
    public int PersistType;
    public int CmdType;
    public int MemType;
    public int RangeType;
}
