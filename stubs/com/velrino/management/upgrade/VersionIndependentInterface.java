// Stand-in for the larger management server's database access, which is not here: the caller
// hands an implementation in.
package com.velrino.management.upgrade;

import java.util.Map;

public interface VersionIndependentInterface {
    <T> Iterable<T> buildNamedQueryByDomainAndReturnCursor(Class<T> type, String queryName,
                                                           Map<String, Object> parameters, boolean readOnly);
}
