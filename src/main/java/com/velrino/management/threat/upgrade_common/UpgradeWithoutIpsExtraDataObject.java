/*
 * Holds one boxed flag, false by default; the handler's import sets it true when the file at its
 * source path exists.
 */
package com.velrino.management.threat.upgrade_common;

import com.velrino.management.upgrade.objects.ExtraDataObject;

public class UpgradeWithoutIpsExtraDataObject extends ExtraDataObject {

    Boolean upgradeWithoutIps=false;

    public Boolean getUpgradeWithoutIps()
    {
        return this.upgradeWithoutIps;
    }

    public void setUpgradeWithoutIps(Boolean upgradeWithoutIps)
    {
        this.upgradeWithoutIps=upgradeWithoutIps;
    }
}
