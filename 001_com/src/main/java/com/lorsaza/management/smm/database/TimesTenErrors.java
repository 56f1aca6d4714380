/*
 * Classifies database errors and warnings by their vendor error code. isCriticalWarning and
 * isCriticalError share one fixed set of codes in isCritical. Two further checks each match a
 * single code, for a missing table and for a table that already exists.
 */
package com.lorsaza.management.smm.database;

import java.sql.SQLException;
import java.sql.SQLWarning;

class TimesTenErrors {

    /**
     * A null warning is not critical. Only the error code of this one warning is checked, not the
     * rest of its chain.
     */
    public static boolean isCriticalWarning(SQLWarning e) {
        return (e != null) && isCritical(e.getErrorCode());

    }

    /**
     * Same test for exceptions: a null exception gives false, and chained exceptions are not
     * examined.
     */
    public static boolean isCriticalError(SQLException e) {
        return (e != null) && isCritical(e.getErrorCode());
    }

    // TimesTen error codes that are treated as critical
    private static boolean isCritical(int errorCode) {
        // Membership test over a fixed list of codes. Every listed case falls through to return
        // true; any other code, including 0, returns false.
        switch(errorCode) {
            case 400:
            case 402:
            case 403:
            case 404:
            case 406:
            case 412:
            case 413:
            case 414:
            case 415:
            case 601:
            case 604:
            case 605:
            case 606:
            case 609:
            case 610:
            case 702:
            case 704:
            case 715:
            case 720:
            case 721:
            case 750:
            case 751:
            case 752:
            case 754:
            case 755:
            case 756:
            case 760:
            case 761:
            case 762:
            case 763:
            case 764:
            case 765:
            case 766:
            case 767:
            case 768:
            case 778:
            case 780:
            case 781:
            case 782:
            case 783:
            case 784:
            case 790:
            case 792:
            case 794:
            case 795:
            case 796:
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
            case 807:
            case 808:
            case 809:
            case 810:
            case 812:
            case 817:
            case 818:
            case 819:
            case 831:
            case 832:
            case 833:
            case 834:
            case 835:
            case 836:
            case 837:
            case 838:
            case 839:
            case 844:
            case 845:
            case 846:
            case 847:
            case 848:
            case 855:
            case 857:
            case 860:
            case 862:
            case 863:
            case 864:
            case 865:
            case 866:
            case 867:
            case 868:
            case 870:
            case 875:
            case 876:
            case 877:
            case 878:
            case 879:
            case 882:
            case 883:
            case 884:
            case 885:
            case 886:
            case 887:
            case 888:
            case 889:
            case 890:
            case 891:
            case 892:
            case 893:
            case 894:
            case 895:
            case 896:
            case 897:
            case 898:
            case 899:
            case 900:
            case 902:
            case 903:
            case 904:
            case 905:
            case 906:
            case 907: //Unique constraint violated
            case 925:
            case 926:
            case 927:
            case 928:
            case 931:
            case 935:
            case 936:
            case 937:
            case 938:
            case 939:
            case 948:
            case 949:
            case 950:
            case 951:
            case 952:
            case 960:
            case 962:
            case 963:
            case 964:
            case 970:
            case 971:
            case 972:
            case 973:
            case 974:
            case 975:
            case 976:
            case 977:
            case 978:
            case 979:
            case 980:
            case 981:
            case 982:
            case 986:
            case 987:
            case 989:
            case 990:
            case 991:
            case 992:
            case 993:
            case 994:
            case 2206://Table does not exist
            case 6001:
            case 6002:
            case 6003:
            case 6200:
            case 6203:
            case 6204:
            case 6206:
            case 6220:
            case 6221:
            case 6222:
            case 6223:
            return true;
            default:
                return false;
        }
    }

    /**
     * Requires a non-null exception, unlike the critical checks. 2206 is also in the critical
     * list, so a missing table counts as critical as well.
     */
    public static boolean isTableDoesNotExist(SQLException e) {
        return (e.getErrorCode() == 2206);
    }

    /**
     * 2207 is not in the critical list, so isCriticalError returns false for an already existing
     * table even though this check matches it.
     */
    public static boolean isTableAlreadyExists(SQLException e) {
        return (e.getErrorCode() == 2207);
    }

    /**
     * Same code as the unique-constraint case in the critical list, so these violations also count
     * as critical.
     */
    public static final int UNIQUE_CONSTRAINT_VIOLATED = 907;
}
