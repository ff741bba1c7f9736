// Stand-in for a class of the larger management server, which is not here: only its name is used.
package com.velrino.objects.ips_classes.dummy;

public class CpmiSdTopicCategory {
}
