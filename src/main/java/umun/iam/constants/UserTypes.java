/*
 * Defines the user roles, each with a fixed int code that is compared for equality and sent to
 * clients as the user type in the login response. Role checks such as isAnyTypeOfAdmin build a
 * small array and test membership through isEqualToAny.
 */
package umun.iam.constants;

public enum UserTypes {
    CLIENT(0),
    ADMIN(1),
    SU(2),
    PANEL(3),
    MOTHER_PANEL(4),
    VIEWER(5);

    private int userType;

    UserTypes(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isEqualTo(UserTypes userType) {
        return userType.userType == getUserType();
    }

    /**
     * Scans the array in order and returns true on the first code match; an empty array returns
     * false.
     */
    public boolean isEqualToAny(UserTypes[] userTypes) {
        for (UserTypes ut : userTypes) {
            if (ut.isEqualTo(this)) {
                return true;
            }
        }
        return false;
    }

    public boolean isClient(){
        return isEqualToAny(new UserTypes[]{CLIENT});
    }

    public boolean isAnyTypeOfPanel(){
        return isEqualToAny(new UserTypes[]{MOTHER_PANEL,PANEL});
    }

    public boolean isAnyTypeOfAdmin(){
        return isEqualToAny(new UserTypes[]{SU,ADMIN});
    }

    public boolean isViewer(){
        return isEqualToAny(new UserTypes[]{VIEWER});
    }

    public boolean isAdmin(){
        return isEqualToAny(new UserTypes[]{ADMIN});
    }
}
