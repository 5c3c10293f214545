/*
 * Lists the four supply-chain roles, each with a one-letter code and Android resource IDs for its
 * name, message text, color and light color. It also turns a letter of either case back into a
 * role.
 */
package com.rentaren.beergame.data.cls;

import com.rentaren.beergame.R;

/**
 * A enum to represent the Role details
 * To store a role's code, name and message res ids and its colors
 *
 */

public enum RoleType {
    Retailer("r", R.string.role_r, R.string.role_r_msg, R.color.role_r, R.color.role_r_light),
    Wholesaler("w", R.string.role_w, R.string.role_w_msg, R.color.role_w, R.color.role_w_light),
    Distributor("d", R.string.role_d, R.string.role_d_msg, R.color.role_d, R.color.role_d_light),
    Factory("f", R.string.role_f, R.string.role_f_msg, R.color.role_f, R.color.role_f_light);

    private int nameID;
    private int msgID;
    private int colorID;
    private int colorLightID;
    public String code;
    /**
     * Orders roles from Factory to Retailer, the reverse of the declaration order, so it differs
     * from values() and the ordinals.
     */
    public static RoleType[] roles = {Factory, Distributor, Wholesaler, Retailer};

    private RoleType(String code, int id, int msg, int colorID, int colorLightLD) {
        this.code = code;
        this.nameID = id;
        this.msgID = msg;
        this.colorID = colorID;
        this.colorLightID = colorLightLD;
    }

    public String toStringCode() {
        return code;
    }

    public int getNameID() {
        return nameID;
    }


    public int getMsgID() {
        return msgID;
    }

    public int getColorID() {
        return colorID;
    }

    public int getColorLightID() {
        return colorLightID;
    }

    /**
     * The Character is unboxed for the switch, so it must not be null. A letter with no case
     * returns null. For example, 'W' gives Wholesaler.
     */
    public static RoleType convertRoleType(Character role) {
        RoleType r = null;
        switch (role) {
            case 'f':
            case 'F':
                r = RoleType.Factory;
                break;
            case 'd':
            case 'D':
                r = RoleType.Distributor;
                break;
            case 'w':
            case 'W':
                r = RoleType.Wholesaler;
                break;
            case 'r':
            case 'R':
                r = RoleType.Retailer;
                break;
        }
        return r;
    }

    /**
     * Only the first character counts, so the string must be non-empty. For example, "retailer"
     * gives 'r' and so Retailer.
     */
    public static RoleType convertRoleType(String role) {
        return convertRoleType(role.charAt(0));
    }
}
