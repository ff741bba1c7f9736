// Stand-in for a class of the larger management server, which is not here: only its name is used.
package com.velrino.objects.classes.dummy;

public class CpmiUdpProtocol {
}
