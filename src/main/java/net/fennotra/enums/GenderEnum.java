/*
 * Two gender constants; toString keeps the declared name, "MALE" or "FEMALE".
 */
package net.fennotra.enums;

public enum GenderEnum {

    MALE,FEMALE;

    @Override
    public String toString() {
        return super.toString();
    }
}
