package inscription.badnet.iclick.com.badnetinscription.utils;

/**
 * The fields are static but not final. They are not compile-time constants, so they cannot be
 * switch case labels, and an assignment anywhere changes them for every reader.
 */
public class PaymentResultCodes {
    /**
     * Text values are compared with String.equals and never equal the int fields holding the same
     * number.
     */
    public static String MINUS_TWO_TEXT = "-2";
    public static String MINUS_ONE_TEXT = "-1";
    /**
     * Many names share a value; FIRST_SET_ONE, SECOND_SET_ONE and THIRD_SET_ONE are all 1. A value
     * alone therefore cannot tell which name produced it.
     */
    public static int FIRST_SET_ZERO = 0;
    public static int FIRST_SET_ONE = 1;
    public static int FIRST_SET_TWO = 2;
    public static int FIRST_SET_MINUS_ONE = -1;
    public static int VALUE_182 = 182;
    public static int VALUE_181 = 181;
    public static int VALUE_186 = 186;
    public static int VALUE_189 = 189;
    public static int VALUE_184 = 184;
    public static String ONE_TEXT = "1";
    public static String TWO_TEXT = "2";
    public static String THREE_TEXT = "3";
    public static int VALUE_34 = 34;
    public static int SECOND_SET_ONE = 1;
    public static int SECOND_SET_ZERO = 0;
    public static int SECOND_SET_TWO = 2;
    public static int VALUE_70 = 70;
    public static int THIRD_SET_ZERO = 0;
    public static int THIRD_SET_ONE = 1;
    public static int THIRD_SET_TWO = 2;
    public static int THIRD_SET_THREE = 3;
    public static int THIRD_SET_FOUR = 4;
    public static int FOURTH_SET_ONE = 1;
    public static int FOURTH_SET_TWO = 2;
    public static int FOURTH_SET_THREE = 3;
    public static int FOURTH_SET_FOUR = 4;
    public static int FIFTH_SET_ONE = 1;
    public static int FIFTH_SET_TWO = 2;
    public static int FIFTH_SET_THREE = 3;
    public static int FIFTH_SET_FOUR = 4;
    public static int FIFTH_SET_FIVE = 5;
    public static int FIFTH_SET_SIX = 6;
    public static int FIFTH_SET_SEVEN = 7;
    public static int SIXTH_SET_ONE = 1;
    public static int SIXTH_SET_TWO = 2;
    public static int SIXTH_SET_THREE = 3;
    public static int SIXTH_SET_FOUR = 4;
    public static int SIXTH_SET_FIVE = 5;
    public static int SIXTH_SET_SIX = 6;
    public static int SIXTH_SET_SEVEN = 7;
    public static int VALUE_80 = 80;
    public static int VALUE_81 = 81;
    public static int VALUE_82 = 82;
    public static int VALUE_83 = 83;
    public static int VALUE_84 = 84;
    public static int VALUE_85 = 85;
    public static int VALUE_86 = 86;
    public static int SEVENTH_SET_SIX = 6;
    public static int SEVENTH_SET_SEVEN = 7;
    public static int VALUE_150 = 150;
    public static int VALUE_151 = 151;
    public static int EIGHTH_SET_ZERO = 0;
    public static int EIGHTH_SET_ONE = 1;
    public static int EIGHTH_SET_TWO = 2;
    public static int EIGHTH_SET_THREE = 3;
    public static int VALUE_410 = 410;
    public static int VALUE_403 = 403;
    public static int NINTH_SET_TWO = 2;
    public static int NINTH_SET_FOUR = 4;
    public static int NINTH_SET_EIGHT = 8;
    public static int VALUE_307 = 307;
    public static int VALUE_301 = 301;
    public static int TENTH_SET_ZERO = 0;
    public static int TENTH_SET_ONE = 1;
    public static int TENTH_SET_TWO = 2;
    public static int MINUS_ONE = -1;
    public static int ELEVENTH_SET_TWO = 2;
    public static int ELEVENTH_SET_ONE = 1;
    public static int TWELFTH_SET_ZERO = 0;
    public static int THIRTEENTH_SET_ZERO = 0;
    public static int THIRTEENTH_SET_ONE = 1;
}
