package com.selverix.framework.compliance;

//================================================================================
//  Constants used for license compliance.
//--------------------------------------------------------------------------------
public class LicenseConstants
{

static public final int MODE_NONE = 0;
static public final int MODE_BASIC = 1;
static public final int MODE_STANDARD = 2;
static public final int MODE_ADVANCED = 3;

/**
 * Each prefix is 'A' (65) plus an offset, so these are 'P', 'E', 'I', 'O' and 'H'.
 */
static public final char PROCESS_PREFIX = (char)(65+15);
static public final char ENTERPRISE_PREFIX = (char)(65+4);
static public final char INTEGRATION_PREFIX = (char)(65+8);
static public final char OFFICE_PREFIX = (char)(65+14);
static public final char HEALTH_PREFIX = (char)(65+7);


/**
 * Tiers start at 4 and each adds one, ending at TIER_EIGHT = 8.
 */
static public final int TIER_FOUR = 4;
static public final int TIER_FIVE = (TIER_FOUR + 1);
static public final int TIER_SIX = (TIER_FIVE + 1);
static public final int TIER_SEVEN = (TIER_SIX + 1);
static public final int TIER_EIGHT = (TIER_SEVEN + 1);


static public final int STATUS_ZERO = 0;
static public final int STATUS_TWO = (STATUS_ZERO + 2);
/**
 * STATUS_ONE is derived from STATUS_TWO (2 - 1 = 1), so STATUS_TWO must stay declared above it,
 * because Java rejects a forward reference in a static initializer. The run then counts up by one
 * to STATUS_NINE = 9.
 */
static public final int STATUS_ONE = (STATUS_TWO - 1);
static public final int STATUS_THREE = (STATUS_TWO + 1);
static public final int STATUS_FOUR = (STATUS_THREE + 1);
static public final int STATUS_FIVE = (STATUS_FOUR + 1);
static public final int STATUS_SIX = (STATUS_FIVE + 1);
static public final int STATUS_SEVEN = (STATUS_SIX + 1);
static public final int STATUS_EIGHT = (STATUS_SEVEN + 1);
static public final int STATUS_NINE = (STATUS_EIGHT + 1);


static public final int FEATURE_ZERO = 0;
static public final int FEATURE_TWO = (FEATURE_ZERO + 2);
/**
 * FEATURE_ONE follows the same ordering rule: it is 2 - 1 = 1 and needs FEATURE_TWO declared
 * first.
 */
static public final int FEATURE_ONE = (FEATURE_TWO - 1);


static public final int OPTION_ZERO = 0;
static public final int OPTION_ONE = (OPTION_ZERO + 1);


/**
 * These use the same 'A'-plus-offset arithmetic to give 'G', 'I' and 'B'. GRADE_I has the same
 * value as INTEGRATION_PREFIX.
 */
static public final char GRADE_G = (char)(65+6);
static public final char GRADE_I = (char)(65+8);
static public final char GRADE_B = (char)(65+1);


static public final int COUNT_TWO = 2;
static public final int COUNT_THREE = (COUNT_TWO + 1);
static public final int COUNT_FOUR = (COUNT_THREE + 1);


static public final int CHANNEL_ZERO = 0;
static public final int CHANNEL_ONE = (CHANNEL_ZERO+1);
static public final int CHANNEL_TWO = (CHANNEL_ONE+1);
static public final int CHANNEL_THREE = (CHANNEL_TWO+1);
static public final int CHANNEL_FOUR = (CHANNEL_THREE+1);
static public final int CHANNEL_FIVE = (CHANNEL_FOUR+1);
static public final int CHANNEL_SIX = (CHANNEL_FIVE+1);
static public final int CHANNEL_SEVEN = (CHANNEL_SIX+1);


static public final int LAYER_ZERO = 0;
static public final int LAYER_ONE = (LAYER_ZERO + 1);
static public final int LAYER_TWO = (LAYER_ONE + 1);
static public final int LAYER_THREE = (LAYER_TWO + 1);
static public final int LAYER_FOUR = (LAYER_THREE + 1);


static public final int ROUTE_ZERO = 0;
static public final int ROUTE_ONE = (ROUTE_ZERO + 1);
/**
 * ROUTE_FIVE skips the values in between: 1 + 4 = 5.
 */
static public final int ROUTE_FIVE = (ROUTE_ONE + 4);


static public final int QUEUE_FIVE = 5;
/**
 * The run starts from 5 and steps down to 3, then back up through 4 to 5, so QUEUE_FIVE_ALT equals
 * QUEUE_FIVE.
 */
static public final int QUEUE_THREE = (QUEUE_FIVE - 2);
static public final int QUEUE_FOUR = (QUEUE_THREE + 1);
static public final int QUEUE_FIVE_ALT = (QUEUE_FOUR+1);


static public final int SLOT_ZERO = 0;
static public final int SLOT_ONE = (SLOT_ZERO + 1);
static public final int SLOT_TWO = (SLOT_ONE + 1);

static public final int BUFFER_ZERO = 0;
static public final int BUFFER_ONE = (BUFFER_ZERO+1);
static public final int BUFFER_TWO = (BUFFER_ONE+1);
static public final int BUFFER_THREE = (BUFFER_TWO+1);


static public final int LIMIT_TEN = 10;
static public final int LIMIT_ELEVEN = (LIMIT_TEN + 1);
/**
 * Both neighbours come from LIMIT_TEN: 10 + 1 = 11 and 10 - 1 = 9.
 */
static public final int LIMIT_NINE = (LIMIT_TEN - 1);

static public final int WINDOW_ZERO = 0;
static public final int WINDOW_ONE = (WINDOW_ZERO+1);
static public final int WINDOW_TWO = (WINDOW_ONE+1);
static public final int WINDOW_THREE = (WINDOW_TWO+1);
static public final int WINDOW_FOUR = (WINDOW_THREE+1);
static public final int WINDOW_FIVE = (WINDOW_FOUR+1);
static public final int WINDOW_SIX = (WINDOW_FIVE+1);
static public final int WINDOW_SEVEN = (WINDOW_SIX+1);

/**
 * 0 + 2 + 3 + 5 = 10, the same as LIMIT_TEN. Changing any of these window values changes this sum.
 */
static public final int LIMIT_TEN_ALT = (WINDOW_ZERO + WINDOW_TWO + WINDOW_THREE + WINDOW_FIVE);


static public final int PHASE_ZERO = 0;
static public final int PHASE_ONE = (PHASE_ZERO+1);
static public final int PHASE_TWO = (PHASE_ONE+1);
static public final int PHASE_THREE = (PHASE_TWO+1);
static public final int PHASE_FOUR = (PHASE_THREE+1);

static public final int CAP_ELEVEN = 11;
static public final int CAP_TWELVE = (CAP_ELEVEN+1);
static public final int CAP_THIRTEEN = (CAP_TWELVE+1);
static public final int CAP_FOURTEEN = (CAP_THIRTEEN+1);
static public final int CAP_FIFTEEN = (CAP_FOURTEEN+1);
static public final int CAP_SIXTEEN = (CAP_FIFTEEN+1);

/**
 * Five of these flags are 1 and only FLAG_ZERO is 0. Each is a separate name, so one can change
 * without the others.
 */
static public final int FLAG_ONE_A = 1;
static public final int FLAG_ONE_B = 1;
static public final int FLAG_ONE_C = 1;
static public final int FLAG_ONE_D = 1;
static public final int FLAG_ZERO = 0;
static public final int FLAG_ONE_E = 1;

static public final int STEP_TWO = 2;
static public final int STEP_THREE = (STEP_TWO+1);
static public final int STEP_FOUR = (STEP_THREE+1);
static public final int STEP_FIVE = (STEP_FOUR+1);
static public final int STEP_SIX = (STEP_FIVE+1);


// The Componentry

static private String PROCESS_DESIGNER_NAME = "Process Designer";
  // The name of the Process Designer Component

static private String PROCESS_MANAGER_NAME = "Process Manager";
  // The name of the Process Manager Component

static private String DOCUMENT_TRANSFORM_NAME = "Document Transform";
  // The name of the Document Transform Component

static private String DATA_TRANSFORM_NAME = "Data Transform";
  // The name of the Data Transform Component

static private String EBXML_MESSAGING_NAME = "ebXML Messaging";
  // The name of the ebXML Messaging Component

static private String REPOSITORY_EDITION_NAME = "Repository Edition";
  // The name of the Repository Edition Component

//------------------------------------------------------------------------
//  The public accessible versions of the above.
//------------------------------------------------------------------------

static public final String PUBLIC_PROCESS_DESIGNER_NAME = PROCESS_DESIGNER_NAME;
  // The public version of the Process Designer Component name

static public final String PUBLIC_PROCESS_MANAGER_NAME = PROCESS_MANAGER_NAME;
  // The public version of the Process Manager Component name

static public final String PUBLIC_DOCUMENT_TRANSFORM_NAME = DOCUMENT_TRANSFORM_NAME;
  // The public version of the Document Transform Component name

static public final String PUBLIC_DATA_TRANSFORM_NAME = DATA_TRANSFORM_NAME;
  // The public version of the Data Transform Component name

static public final String PUBLIC_EBXML_MESSAGING_NAME = EBXML_MESSAGING_NAME;
  // The public version of the ebXML Messaging Component name

static public final String PUBLIC_REPOSITORY_EDITION_NAME = REPOSITORY_EDITION_NAME;
  // The public version of the Repository Edition Component name

//------------------------------------------------------------------------
//  License byte codes
//------------------------------------------------------------------------

static public final byte LICENSE_BYTE_ONE = 1;

static public final byte LICENSE_BYTE_TWO = 2;

static public final byte LICENSE_BYTE_THREE = 3;

static public final byte LICENSE_BYTE_FOUR = 4;

static public final byte LICENSE_BYTE_FIVE = 5;

static public final byte LICENSE_BYTE_SIX = 6;

static public final byte LICENSE_BYTE_SEVEN = 7;

static public final byte LICENSE_BYTE_EIGHT = 8;

static public final byte LICENSE_BYTE_NINE = 9;

//------------------------------------------------------------------------
//  Minimum code
//------------------------------------------------------------------------

static private String MIN_CODE = "0001";

/**
 * The private source field is not final, so this copy is not a compile-time constant. It is set
 * once during class initialization, and a later reassignment of the private field does not reach
 * it. The private field must be declared above it, since a forward reference will not compile.
 */
static public final String PUBLIC_MIN_CODE = MIN_CODE;

//------------------------------------------------------------------------
//  Maximum code
//------------------------------------------------------------------------

static private String MAX_CODE = "FFFF";

static public final String PUBLIC_MAX_CODE = MAX_CODE;

//------------------------------------------------------------------------
//  Primary set of characters in the alphabet used for compliance
//------------------------------------------------------------------------

static private String ALPHABET_PRIMARY = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789;:";

/**
 * This set holds 64 characters: 26 upper case, 26 lower case, 10 digits, ';' and ':'.
 */
static public final String PUBLIC_ALPHABET_PRIMARY = ALPHABET_PRIMARY;
  // The primary character set used for compliance.

//------------------------------------------------------------------------
//  Secondary set of characters in the alphabet used for compliance
//------------------------------------------------------------------------

static private String ALPHABET_SECONDARY = "456789;:vwxyz0123hijklmnopqrstuUVWXYZab" +
                                            "cdefgIJKLMNOPQRSTABCDEFGH";

/**
 * This set holds the same 64 characters as the primary set in a different order. The two literals
 * join into one string with nothing between them.
 */
static public final String PUBLIC_ALPHABET_SECONDARY = ALPHABET_SECONDARY;
  // The secondary character set used for compliance.

//------------------------------------------------------------------------
//  Tertiary set of characters in the alphabet used for compliance
//------------------------------------------------------------------------

static private String ALPHABET_TERTIARY = "DEFGHNOPQRSTABCdefgIJKLMtuUVWXYZabckl" +
                                           "mnopqrs:vwxyz0123hij456789;";

/**
 * This set again holds the same 64 characters in another order, split over two literals.
 */
static public final String PUBLIC_ALPHABET_TERTIARY = ALPHABET_TERTIARY;
  // The tertiary character set used for compliance.

//------------------------------------------------------------------------
//  Quaternary set of characters in the alphabet used for compliance
//------------------------------------------------------------------------

static private String ALPHABET_QUATERNARY = "Zabcklmnopqrs:vwxyz0123hij456789;DEFGHN" +
                                             "OPQRSTABCdefgIJKLMtuUVWXY";

/**
 * This set is the tertiary sequence started at 'Z' and wrapped around to its beginning, so it
 * holds the same 64 characters.
 */
static public final String PUBLIC_ALPHABET_QUATERNARY = ALPHABET_QUATERNARY;
  // The quaternary character set used for compliance.

//------------------------------------------------------------------------
//  Developer's Mode property name
//------------------------------------------------------------------------

static private String DEV_MODE_PROPERTY = "SelverixDevMode";

/**
 * Like the other public copies, this name is fixed when the class loads.
 */
static public final String PUBLIC_DEV_MODE_PROPERTY = DEV_MODE_PROPERTY;
  // The property name for the developer's mode.

//------------------------------------------------------------------------
//  QA Testing property name holding max concurrent instances
//------------------------------------------------------------------------

static public String QA_MAX_INSTANCES_KEY = "selverix-qa-maxinstances";
  // The name of a property for the maximum number of concurrent instances.

//------------------------------------------------------------------------
//  QA Testing property name holding a reserved port number
//------------------------------------------------------------------------

static public String QA_RESERVED_PORT_KEY = "selverix-qa-reservedportnumber";
  // The name of a property for the reserved port number.

//------------------------------------------------------------------------
//  OEM's beginning phrase for keycodes
//------------------------------------------------------------------------

static private String OEM_KEY_STARTER = "<oem-key-starter>";

static public final String PUBLIC_OEM_KEY_STARTER = OEM_KEY_STARTER;
  // The beginning of the key phrase used for keycodes

//------------------------------------------------------------------------
//  Warning notice text.
//------------------------------------------------------------------------

static private String COPYRIGHT_NOTICE = "Reversing license format and this code is againsts the rules!"
                                          + "  Protected copyright by cival, criminal and international laws."
                                          + "  Beware hackers!";

static public final String PUBLIC_COPYRIGHT_NOTICE = COPYRIGHT_NOTICE;
  // The copyright notice text

}
