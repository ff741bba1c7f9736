// Stand-in for the larger management server's upgrade framework, which is not here: what it calls
// on each extra-data handler at export and import.
package com.velrino.management.upgrade.itf;

import com.velrino.infrastructure.types.CPUUID;
import com.velrino.management.upgrade.objects.ExtraDataInputObject;
import com.velrino.management.upgrade.objects.ExtraDataObject;

public interface ExtraDataCustomHandler {
    <T extends ExtraDataInputObject> void exportHandler(String extraDataPath, CPUUID databaseId, T input);

    ExtraDataObject importHandler(String extraDataPath, CPUUID databaseId);
}
