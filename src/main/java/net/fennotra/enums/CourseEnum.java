/*
 * Four course constants; getName returns the declared name, such as "BASE".
 */
package net.fennotra.enums;

public enum CourseEnum {
    BASE,
    STRENTHEN,
    IMPROVE,
    SPLIT;

    public String getName(){
        return super.toString();
    }
}
