// Stand-in for the larger management server's upgrade framework, which is not here: base type of
// a handler's input.
package com.velrino.management.upgrade.objects;

public class ExtraDataInputObject {
}
