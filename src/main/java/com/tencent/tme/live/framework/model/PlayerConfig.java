/*
 * Plain holder for player setup values set directly by callers; toString prints all six fields in
 * quotes, null ones as null.
 */
package com.tencent.tme.live.framework.model;

public class PlayerConfig
{
    public String vsKey;
    public String sdtFrom;
    public String platForm;
    public String packageId;
    public String licenceURL;
    public String licenceKey;

    @Override
    public String toString()
    {
        return "PlayerConfig{" +
                "vsKey='" + vsKey + '\'' +
                ", sdtFrom='" + sdtFrom + '\'' +
                ", platForm='" + platForm + '\'' +
                ", packageId='" + packageId + '\'' +
                ", licenceURL='" + licenceURL + '\'' +
                ", licenceKey='" + licenceKey + '\'' +
                '}';
    }
}
