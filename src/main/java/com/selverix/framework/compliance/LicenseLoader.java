/*
 * Loads a license from a file, from a stream opened for a name that starts with "DSN:", or from an
 * encoded string, and decodes it into a nested Object[] tree. It then checks that tree against
 * this JVM. processLicense runs the checks in a fixed order: signature digest, expiry, host and
 * user match, instance-port binding, OEM key and trial flag. It then walks the product slots,
 * loading each product's build-info class by name and deciding whether a license entry covers that
 * build's type, code level, version and host. All state is static and shared, and it is exposed
 * through public fields, getters, error and warning text, and a printable report. Both load
 * methods return at once while data is loaded or an error is set, so reset must run before a
 * second load.
 */
package com.selverix.framework.compliance;

import com.selverix.d2e.io.IoUtility;
import com.selverix.framework.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LicenseLoader {
    /**
     * Used as the line ending of every report line; falls back to "\n" when the property is
     * absent.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
    /**
     * Shared empty array that LicensedProduct.resetFields installs as the feature list, so
     * getFeatures does not return null after a reset.
     */
    private static final String[] EMPTY_STRINGS = new String[0];
    /**
     * checkExpiry warns when the whole days left are at or below this value: 30 days left warns,
     * 31 does not.
     */
    private static final long WARN_DAYS = 30;
    /**
     * Evaluates to 86,400,000, which fits in int arithmetic before it is widened to long.
     */
    private static final long MILLIS_PER_DAY = (1000 * 60 * 60 * 24);
    /**
     * True when the platform default charset encodes "A" as 0xC1, as EBCDIC does.
     * parseLicenseBytes then maps ASCII license bytes to chars itself instead of decoding them
     * with the default charset.
     */
    private static final boolean ebcdicHost = (("A".getBytes()[0] & 0xFF) == 0xC1);

    /**
     * decodeLicense uses only the lengths of these arrays, four bytes each, to find where the
     * decoded payload begins and ends.
     */
    public final static byte[] headerBytes = {0x0B, 0x0C, 0x01, 0x37};
    public final static byte[] trailerBytes = {(byte)0xFB, (byte)0xFC, (byte)0xF1, (byte)0xF7};

    /**
     * Echoed in the JVM PROPERTIES section of the report; a property that is not set prints as
     * "n/a".
     */
    private static final String[] JVM_PROPERTY_NAMES = {
        "java.vm.version", "java.vm.vendor",
        "java.class.version", "java.specification.version",
        "user.country", "user.language",
        "user.home", "user.timezone",
        "os.arch", "os.name", "os.version"
    };

    /**
     * Decoded license tree, or null when nothing is loaded. The indexes read by this class are 2
     * expiry millis, 3 type char, 4 customer, 5 config id, 6 license id, 8 product entries, 9 host
     * list, 10 signature, 11 OEM digest, 12 developer user ids, 13 developer host list, 14 OEM
     * region and 15 trial flag.
     */
    public static Object[] licenseData = null;

    /**
     * Once set, either by setFatalError or by a load method's catch block, this blocks every later
     * load until reset clears it.
     */
    public static boolean licenseError = false;
    public static String errorMessage = "";
    public static String warningMessage = "";
    public static boolean developerMode = false;
    /**
     * -1 means no processor limit. Otherwise the value is element 3 of the matched host entry;
     * checkHost forces it to -1 for type 'H'.
     */
    public static int licensedProcessors;

    /**
     * Values the code handles are 'E', 'H', 'I', 'O' and 'P'. reset sets 'P', and processLicense
     * sets 0 when no license is loaded.
     */
    public static char licenseType;
    public static String report = "";
    /**
     * Position of the matched entry within the production host list (element 9) or, in developer
     * mode, the developer host list (element 13).
     */
    public static int productHostIndex = -1;
    public static int devHostIndex = -1;
    /**
     * Six slots, filled in the static block so that products[i] has product id i.
     */
    public static LicensedProduct[] products = new LicensedProduct[6];

    /**
     * Chooses where buildReport prints the error: true prints it in the LICENSE section, false
     * prints it in the SERVER section after the info messages.
     */
    private static boolean errorIsFatal = false;
    /**
     * Filled by checkHost and bindInstancePort, printed as "(i)" lines in the report and cleared
     * by reset.
     */
    private static ArrayList infoMessages = new ArrayList();
    private static int processorCount;
    /**
     * This field and the level fields below are filled by LicensedProduct.evaluate from element 9
     * of the matched product entry; -1 means not set.
     */
    private static int minProcessors = -1;
    private static int systemErrorLevel = -1;
    private static int systemWarnLevel = -1;
    private static int productWarnLevel = -1;
    private static int productWarnThreshold = -1;
    private static int warnLevelOverride = -1;
    /**
     * Comes from element 4 of the matched host entry, or from a system property for 'I' licenses.
     * A value of zero or less means no limit, and then no port is bound.
     */
    private static int maxInstances;
    /**
     * First port of the range that bindInstancePort tries; 0 means no port, and then nothing is
     * bound.
     */
    private static int instancePort = 0;
    private static String licenseId = "";
    /**
     * When true, checkHost skips the processor-count check. It defaults to true when the matched
     * host entry has no element 6.
     */
    private static boolean tmcExempt = false;

    /**
     * daysLeft, millisLeft and expiryText are computed by checkExpiry from license element 2.
     */
    private static int daysLeft;
    private static long millisLeft;
    private static String expiryText;
    /**
     * This field and the host-name fields below are set by checkHost. matchedHost is the domain
     * text of the matched host entry, or hostName for 'E' and 'I' licenses, and product-entry host
     * lists are matched against it.
     */
    private static String userName;
    private static String hostName;
    private static String shortHostName;
    private static String canonicalHostName;
    private static String matchedHost;

    private static String oemRegion = null;
    /**
     * Holds the ServerSocket that bindInstancePort bound, so its port stays taken; it is declared
     * as Object and cast back on use.
     */
    private static Object serverSocket = null;
    private static boolean trialLicense = false;

    /**
     * SimpleDateFormat is not thread-safe, so formatExpiryText synchronizes on this shared
     * instance.
     */
    private static SimpleDateFormat expiryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm (z)");

    /**
     * An expiry at or beyond this value counts as never expiring: checkExpiry gives no warning and
     * the report prints "Never".
     */
    private static long NEVER_MILLIS = 253370786400000L;

    /**
     * Set through setTemplate and hashed by verifyOem. When it is null, an OEM license fails.
     */
    private static String templateName = null;

    static {
        // Each slot index equals the product id passed in, so the assignment order below does not
        // matter.
        products[0] = new LicensedProduct(LicenseConstants.PUBLIC_PROCESS_DESIGNER_NAME, 0, "com.selverix.framework.gui.buildinfo.DevStudioBuildInfo");
        products[1] = new LicensedProduct(LicenseConstants.PUBLIC_PROCESS_MANAGER_NAME, 1, "com.selverix.es.buildinfo.EsBuildInfo");
        // Product id 5 is skipped by processLicense, so this slot is never marked installed.
        products[5] = new LicensedProduct(LicenseConstants.PUBLIC_REPOSITORY_EDITION_NAME, 5, "com.selverix.infoweb.buildinfo.ReBuildInfo");
        products[2] = new LicensedProduct(LicenseConstants.PUBLIC_DOCUMENT_TRANSFORM_NAME, 2, "com.selverix.d2e.buildinfo.D2eVisionBuildInfo");
        products[4] = new LicensedProduct(LicenseConstants.PUBLIC_EBXML_MESSAGING_NAME, 4, "com.selverix.ebxml.messaging.buildinfo.MessagingServerBuildInfo");
        products[3] = new LicensedProduct(LicenseConstants.PUBLIC_DATA_TRANSFORM_NAME, 3, "com.selverix.transform.buildinfo.TransformBuildInfo");
    }

    /**
     * Returns every check result to the unloaded state so that a later load call proceeds.
     * serverSocket, templateName and the host and user names are left as they are.
     */
    public static void reset() {
        for (int i = 0; i < products.length; i++) {
            LicensedProduct.resetProduct(products[i]);
        }

        licenseData = null;
        licenseError = false;
        errorIsFatal = false;
        errorMessage = "";
        report = "";
        warningMessage = "";
        developerMode = false;
        // -1 here and in the fields below means not set or unlimited, which matches what checkHost
        // and evaluate test for.
        licensedProcessors = -1;
        processorCount = -1;
        minProcessors = -1;
        systemErrorLevel = -1;
        systemWarnLevel = -1;
        productWarnLevel = -1;
        productWarnThreshold = -1;
        warnLevelOverride = -1;
        maxInstances = -1;
        instancePort = 0;
        licenseId = "";
        // Resets to 'P' rather than 0; processLicense overwrites this from the license, or with 0
        // when none is loaded.
        licenseType = 'P';
        productHostIndex = -1;
        devHostIndex = -1;
        tmcExempt = false;
        infoMessages.clear();
        oemRegion = null;
        trialLicense = false;
    }

    public static boolean isDeveloperMode() {
        return developerMode;
    }

    public static boolean isTrial() {
        return trialLicense;
    }

    public static int getProductHostIndex() {
        return productHostIndex;
    }

    public static int getDevHostIndex() {
        return devHostIndex;
    }

    public static int getLicensedProcessors() {
        return licensedProcessors;
    }

    public static int getProcessorCount() {
        return processorCount;
    }

    public static int getMinProcessors() {
        return minProcessors;
    }

    public static int getSystemErrorLevel() {
        return systemErrorLevel;
    }

    public static int getSystemWarnLevel() {
        return systemWarnLevel;
    }

    public static int getProductWarnLevel() {
        return productWarnLevel;
    }

    public static int getProductWarnThreshold() {
        return productWarnThreshold;
    }

    public static int getWarnLevelOverride() {
        return warnLevelOverride;
    }

    public static String getWarningMessage() {
        return warningMessage;
    }

    public static int getMaxInstances() {
        return maxInstances;
    }

    public static char getLicenseType() {
        return licenseType;
    }

    public static boolean isLicenseError() {
        return licenseError;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    public static String getReport() {
        return report;
    }

    /**
     * Reads the license and then runs processLicense. Any exception becomes an error with
     * errorIsFatal true. If decoding failed before a report existed, the finally block still runs
     * processLicense so that a report is built, and on any error licenseData is cleared so that
     * isLoaded returns false.
     */
    public static void loadLicenseFile(String licenseFilename) {
        boolean loadComplete = false;

        try {
            // A second call does nothing until reset clears the loaded data or the error.
            if (isLoaded() || licenseError) {
                return;
            }

            // Case-insensitive prefix test: "dsn:abc" takes this branch, while "DSN:" alone does
            // not, because more than four characters are required.
            if ((licenseFilename.length() > 4) && (licenseFilename.charAt(3) == ':')
                && licenseFilename.substring(0, 4).toUpperCase().equals( "DSN:")) {
                IoUtility ioUtility = new IoUtility();
                InputStream io = ioUtility.createInputStream("{nocrlf}", licenseFilename, "");

                // The stream is read in chunks of up to 100 bytes; a chunk is one read result, not
                // one line.
                byte[] buffer = new byte[100];
                StringBuffer dbDataString = null;
                ByteArrayOutputStream dbDataBytes = null;

                // The first non-empty chunk decides how it and the following chunks are collected.
                Loop:
                while (true) {
                    int actual = io.read(buffer);

                    if (actual < 0) {
                        break Loop;
                    }

                    // The mode is fixed by the first non-empty chunk. A mostly-ASCII chunk selects
                    // raw byte collection, which is later parsed line by line; otherwise the chunk
                    // text itself is collected.
                    if ((dbDataString == null) && (dbDataBytes == null)) {
                        if (actual == 0) {
                            continue Loop;
                        }

                        if (isAsciiText(buffer, 0, actual)) {
                            dbDataBytes = new ByteArrayOutputStream(1000);
                        } else {
                            dbDataString = new StringBuffer(1000);
                        }
                    }

                    if (dbDataString != null) {
                        // The chunk is decoded with the default charset. Only a chunk that starts
                        // with '*' is kept, without the star, so "*ABCD" appends "ABCD".
                        String text = new String(buffer, 0, actual);
                        if (text.charAt(0) == '*') {
                            dbDataString.append(text, 1, actual);
                        }

                        continue Loop;
                    }

                    if (dbDataBytes != null) {
                        dbDataBytes.write(buffer, 0, actual);
                        continue Loop;
                    }
                }

                // If the stream ends before any non-empty chunk, both collectors are null, and
                // dereferencing dbDataBytes throws into the catch block below as a load error.
                if (dbDataString != null) {
                    licenseData = decodeLicense(dbDataString.toString());
                } else {
                    licenseData = parseLicenseBytes(dbDataBytes.toByteArray());
                }
            } else {
                licenseData = readLicenseFile(new File(licenseFilename));
            }

            // Marks that decoding finished; if processLicense then throws, the finally block does
            // not run it a second time.
            loadComplete = true;
            processLicense();
        } catch (Exception e) {
            licenseError = true;
            errorMessage = e.toString();
            // Errors caught here are reported in the LICENSE section of the report.
            errorIsFatal = true;
        } finally {
            // Builds a report from whatever state exists after a failed decode; a Throwable from
            // this run is dropped so the first error message stays.
            if ((report.length() == 0) && !loadComplete) {
                try {
                    processLicense();
                } catch (Throwable t) {}
            }

            // Clearing the data makes isLoaded false, while licenseError still blocks further
            // loads.
            if (licenseError) {
                licenseData = null;
            }
        }
    }

    /**
     * Same flow as loadLicenseFile but starting from encoded text. Its catch block sets the error
     * without setting errorIsFatal, so that message appears in the SERVER section unless an
     * earlier setFatalError marked it fatal.
     */
    public static void loadLicenseString(String data) {
        boolean loadComplete = false;
        try {
            if (isLoaded() || licenseError) {
                return;
            }

            licenseData = decodeLicense(data);
            loadComplete = true;
            processLicense();
        } catch (Exception e) {
            licenseError = true;
            errorMessage = e.toString();
        } finally {
            if ((report.length() == 0) && !loadComplete) {
                try {
                    processLicense();
                } catch (Throwable t) {}
            }

            if (licenseError) {
                licenseData = null;
            }
        }
    }

    public static boolean isLoaded() {
        return (licenseData != null);
    }

    public static Object[] getLicenseData() {
        return licenseData;
    }

    /**
     * Runs each check even after an earlier one failed, because setFatalError keeps only the first
     * error. The order matters: checkHost sets matchedHost and maxInstances, which product
     * matching and bindInstancePort read, and licenseType must be set before any check.
     */
    private static void processLicense() {
        Object[] license = licenseData;
        // Developer mode is on only when the property is exactly "true".
        developerMode = System.getProperty(LicenseConstants.PUBLIC_DEV_MODE_PROPERTY, "false").equals("true");
        char licenseTypeLocal = 0;

        if (license != null) {
            // Element 3 is the license type; when no license is loaded it stays 0, which satisfies
            // none of the build-type cases.
            licenseTypeLocal = readChar(license, 3);
        }

        licenseType = licenseTypeLocal;
        verifyDigest();
        checkExpiry();
        checkHost();
        bindInstancePort();
        verifyOem();
        readTrialFlag();

        Object[] buildInfo = null;

        if (license != null) {
            // Element 8 lists product entries. The indexes read from each entry are 1 product id,
            // 2 major, 3 minor, 4 to 6 the Alpha, Beta and GA allowances, 7 features, 8 host list,
            // 9 processor levels and 10 developer host list.
            buildInfo = (Object[])licenseData[8];
        } else {
            buildInfo = new Object[0];
        }

        for (int i = 0; i < products.length; i++) {
            LicensedProduct info = products[i];
            // Every product is reset first, so a product that fails a gate below ends up not
            // licensed, and its note explains why.
            LicensedProduct.resetProduct(info);

            // Product id 5 stays reset: not installed and not licensed.
            if (LicensedProduct.getProductIdOf(info) == 5) {
                continue;
            }

            IBuildInfo build = null;

            try {
                // The build-info class is loaded by name, and any failure, such as the class not
                // being present, leaves the product not installed.
                build = (IBuildInfo)Class.forName(LicensedProduct.getBuildClassName(info)).newInstance();
            } catch (Exception e) {}

            if (build != null) {
                info.setBuildInfo(build);
                LicensedProduct.setInstalled(info, true);

                // Expired code is installed but never licensed, whatever the license says.
                if (build.codeExpires() && (build.codeExpiresOn() < System.currentTimeMillis())) {
                    LicensedProduct.setLicenseNote(info, "Code has expired.");
                    continue;
                }

                // Build-type gate: an 'E' build needs an 'I' or 'E' license, an 'S' build rejects
                // an 'E' license, and any other build type needs an 'I' license. For example, an
                // 'S' build with a 'P' license passes, while an 'E' build with a 'P' license gets
                // a note.
                switch (build.getBuildType()) {
                    case 'E':
                        if ((licenseTypeLocal != 'I') && (licenseTypeLocal != 'E')) {
                            LicensedProduct.setLicenseNote(info, "Evaluation license required to run an evaluation build.");
                            continue;
                        }

                        break;
                    case 'S':
                        if (licenseTypeLocal == 'E') {
                            LicensedProduct.setLicenseNote(info, "Evaluation license cannot be used with Standard build type.");
                            continue;
                        }

                        break;
                    default:
                        if (licenseTypeLocal != 'I') {
                            LicensedProduct.setLicenseNote(info, "Your license does not allow you to run this build type.");
                            continue;
                        }

                        break;
                }

                Object[] currentLicense = null;
                // j is declared outside the loop so that, after the break, it still holds the
                // index of the entry that licensed the product.
                int j = 0;
                Loop:

                for (j = 0; j < buildInfo.length; j++) {
                    // Entries may be null and are skipped.
                    currentLicense = (Object[])buildInfo[j];

                    if (currentLicense == null) {
                        continue;
                    }

                    // Only entries whose element 1 equals this product's id are considered.
                    if (readInt(currentLicense, 1) != LicensedProduct.getProductIdOf(info)) {
                        continue;
                    }

                    // -1 acts as a wildcard. Major 3 with minor -1 matches any 3.x build; major -1
                    // with minor 2 matches any major with minor 2.
                    int major = readInt(currentLicense, 2);
                    int minor = readInt(currentLicense, 3);

                    if ((major == -1) || (major == build.getMajor())) {
                        if ((minor != -1) && (minor != build.getMinor())) {
                            continue;
                        }
                    } else {
                        continue;
                    }

                    // A failed code-level check sets a note and moves on to the next entry, so a
                    // later entry can still license the product and clear the note.
                    switch (build.getCodeLevel()) {
                        case 'A':
                            if (!readBoolean(currentLicense, 4)) {
                                LicensedProduct.setLicenseNote(info, "Your license does not allow code level Alpha to run.");

                                continue Loop;
                            }

                            break;
                        case 'B':
                            if (!readBoolean(currentLicense, 5)) {
                                LicensedProduct.setLicenseNote(info, "Your license does not allow code level Beta to run.");

                                continue Loop;
                            }

                            break;
                        case 'G':
                            if (!readBoolean(currentLicense, 6)) {
                                LicensedProduct.setLicenseNote(info, "Your license does not allow code level GA to run.");

                                continue Loop;
                            }

                            break;
                        default:
                            if (licenseTypeLocal != 'I') {
                                LicensedProduct.setLicenseNote(info, "Zentrix internal use only license is required with this code level.");

                                continue Loop;
                            }

                            break;
                    }

                    Object[] hostUserList = null;

                    // In developer mode the list is element 10 when present and null otherwise,
                    // which allows any host; production mode uses element 8.
                    if (developerMode) {
                        if (currentLicense.length > 10) {
                            hostUserList = (Object[])currentLicense[10];
                        }
                    } else {
                        hostUserList = (Object[])currentLicense[8];
                    }

                    // A null or empty list allows any host. Otherwise the list is matched against
                    // matchedHost rather than hostName, and a "*" entry matches everything.
                    if ((hostUserList == null) || (hostUserList.length <= 0) || (matchName(hostUserList, matchedHost) != null)) {
                        LicensedProduct.setLicensed(info, true);
                        LicensedProduct.setLicenseNote(info, "");
                        break Loop;
                    }

                    // This note stays unless a later entry licenses the product.
                    LicensedProduct.setLicenseNote(info, new StringBuffer().append("Cannot run on this machine, host=").append(hostName).toString());
                }

                if (!LicensedProduct.isLicensedOf(info)) {
                    continue;
                }

                // The index must be set before evaluateProduct, which reads licenseData[8][j][9].
                LicensedProduct.setLicensedIndex(info, j);
                LicensedProduct.evaluateProduct(info);

                // Element 7 holds the feature names, which are copied into a new array one by one.
                Object[] featuresLocal = (Object[])currentLicense[7];
                LicensedProduct.setFeatures(info, new String[featuresLocal.length]);

                for (int k = 0; k < featuresLocal.length; k++) {
                    String feature = (String)featuresLocal[k];
                    LicensedProduct.getFeaturesOf(info)[k] = feature;
                }
            }
        }

        // Every processLicense run ends by rebuilding the report from the shared state.
        report = buildReport();
    }

    /**
     * Limits concurrent instances by holding a listening socket on one port of a range. For an 'I'
     * license, QA system properties may set maxInstances and the start port, with 7770 used when
     * no port was set. A parse error is printed and the values already set are kept.
     */
    private static boolean bindInstancePort() {
        if (licenseData == null) {
            return false;
        }

        boolean success = true;
        boolean doBinding = true;

        if (licenseType == 'I') {
            try {
                String value = System.getProperty(LicenseConstants.QA_MAX_INSTANCES_KEY);

                if (value != null) {
                    maxInstances = Integer.parseInt(value);
                    doBinding = true;

                    if (instancePort == 0) {
                        instancePort = 7770;
                    }
                }

                value = System.getProperty(LicenseConstants.QA_RESERVED_PORT_KEY);

                if (value != null) {
                    instancePort = Integer.parseInt(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Nothing is bound when there is no instance limit or no port. For example, a host entry
        // with max 3 and port 0 binds nothing.
        if (!doBinding || maxInstances <= 0 || instancePort <= 0) {
            return success;
        }

        int port = instancePort;
        ServerSocket socket = (ServerSocket)serverSocket;

        // Closes a socket left by an earlier run, so that a rerun scans the range from its start
        // instead of colliding with its own port.
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Failed to close socket. ").append(e.getMessage()).toString());
            }

            socket = null;
            serverSocket = null;
        }

        int count = 0;

        // Each running instance holds one port of the range; no free port means too many instances.
        while (count < maxInstances) {
            // With start port 9000 and max 3, ports 9000, 9001 and 9002 are tried in turn; if all
            // three are taken, the error below is set.
            try {
                socket = new ServerSocket(port);
                infoMessages.add(new StringBuffer().append("Instance allowed using port ").append(port).toString());
                break;
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Failed to create socket on port ").append(port).append(". ").append(e.getMessage()).toString());
                port++;
                count++;
            }
        }

        if (socket == null) {
            // Passing false places this error in the SERVER section of the report.
            setFatalError(new StringBuffer().append("Too many instances running; unable to secure port starting with port # ").append(instancePort).toString(), false);
            success = false;
        }

        // Kept in a static field so that the bound port stays held.
        serverSocket = socket;

        return success;
    }

    /**
     * Gathers processor, user and host facts first, because the report prints them even without a
     * license. 'E' and 'I' licenses skip host matching. Other types match the developer host list
     * (element 13) in developer mode or the production list (element 9), where each host entry
     * holds 1 domain, 2 user name or names, 3 processors, 4 max instances, 5 port and 6 exemption.
     */
    private static boolean checkHost() {
        boolean success = false;
        processorCount = Runtime.getRuntime().availableProcessors();
        userName = System.getProperty("user.name", "");
        hostName = "";
        shortHostName = "";
        canonicalHostName = "";
        matchedHost = "";

        try {
            // Names are lowercased. If the local host cannot be resolved they stay "", and then
            // only a "*" domain matches.
            canonicalHostName = InetAddress.getLocalHost().getCanonicalHostName().toLowerCase();
            hostName = InetAddress.getLocalHost().getHostName().toLowerCase();

            // "app1.corp.example" gives "app1". A name that starts with a dot, where the index is
            // 0, is kept whole.
            int dotIndex = hostName.indexOf('.');

            if (dotIndex > 0) {
                shortHostName = hostName.substring(0, dotIndex);
            } else {
                shortHostName = hostName;
            }
        } catch (UnknownHostException e) {}

        // Cleared on each call so that values from a previous match do not survive when nothing
        // matches now.
        licensedProcessors = -1;
        maxInstances = -1;
        tmcExempt = false;

        if (licenseData == null) {
            return false;
        }

        Object[] hostUserList = null;

        if ((licenseType == 'E') || (licenseType == 'I')) {
            matchedHost = hostName;
            success = true;
        } else {
            if (developerMode) {
                if (licenseData.length > 13) {
                    // An empty developer host list is treated like a missing one, so the developer
                    // user-id check below applies.
                    hostUserList = (Object[])licenseData[13];

                    if (hostUserList.length == 0) {
                        hostUserList = null;
                    }
                }
            } else {
                hostUserList = (Object[])licenseData[9];
            }

            if (hostUserList != null) {
                // The first matching entry wins, so the order of entries decides which limits
                // apply.
                for (int i = 0; i < hostUserList.length; i++) {
                    Object[] currentHost = (Object[])hostUserList[i];
                    String domain = (String)currentHost[1];
                    String matchedUser = matchName(currentHost[2], userName);

                    // The user must match the entry's name or list, where "*" allows anyone, and
                    // the domain must be "*" or equal, ignoring case, to the plain, canonical or
                    // short host name.
                    if ((matchedUser != null) && (domain.equals("*") || domain.equalsIgnoreCase(hostName) || domain.equalsIgnoreCase(canonicalHostName) || domain.equalsIgnoreCase(shortHostName))) {
                        matchedHost = domain;
                        licensedProcessors = readInt(currentHost, 3);

                        // An 'H' license drops the processor limit.
                        if (licenseType == 'H') {
                            licensedProcessors = -1;
                        }

                        maxInstances = readInt(currentHost, 4);
                        // The port is cleared and then read from element 5 when it is present;
                        // without that element no port is bound.
                        instancePort = 0;

                        if (currentHost.length > 5) {
                            instancePort = readInt(currentHost, 5);
                        }

                        if (currentHost.length > 6) {
                            tmcExempt = readBoolean(currentHost, 6);
                        } else {
                            tmcExempt = true;
                        }

                        success = true;
                        infoMessages.add(new StringBuffer().append("Host/User okay - matches ").append(domain).append("/").append(matchedUser).toString());

                        if (developerMode) {
                            devHostIndex = i;
                        } else {
                            productHostIndex = i;
                        }

                        break;
                    }
                }

                // No entry matched: a non-fatal-placement error naming the host and user.
                if (!success) {
                    setFatalError(new StringBuffer().append("License is not valid for host=").append(hostName).append(", user=").append(userName).toString(), false);

                    return success;
                }

                // With 8 processors, a licensed limit of 4 and no exemption, this sets an error
                // that ends "(TMC,8)". A limit of -1 never triggers it.
                if ((!tmcExempt) && (processorCount > licensedProcessors) && (licensedProcessors != -1)) {
                    success = false;
                    setFatalError(new StringBuffer().append("License is not valid for host=").append(hostName).append(", user=").append(userName).append(" (TMC,").append(processorCount).append(")").toString(), false);
                }
            } else {
                // Reached only in developer mode without a usable developer host list. The user is
                // then checked against element 12, the developer user ids.
                String matchedUser = matchName((Object[])licenseData[12], userName);

                if (matchedUser == null) {
                    setFatalError(new StringBuffer().append("UserId ").append(userName).append(" does not match any of the licensed Developer User IDs - license not valid for this user.").toString(), false);

                    success = false;
                } else {
                    success = true;
                    infoMessages.add(new StringBuffer().append("User okay - matches developer user ").append(matchedUser).toString());
                }
            }
        }

        return success;
    }

    /**
     * Keeps only the first error. doThrow only sets errorIsFatal; nothing is thrown here.
     */
    private static void setFatalError(String msg, boolean doThrow) {
        if (!licenseError) {
            licenseError = true;
            errorIsFatal = doThrow;
            errorMessage = msg;
        }
    }

    /**
     * -1 and values at or beyond NEVER_MILLIS print "Never". Otherwise the date is printed in the
     * JVM's default zone, with "(in N days)" added when at least one whole day remains: 10.5 days
     * left prints "(in 10 days)", and 0.5 days prints the date alone.
     */
    private static String formatExpiryText(long expiry) {
        String result;

        if ((expiry == -1) || (expiry >= NEVER_MILLIS)) {
            result = "Never";
        } else {
            synchronized (expiryFormat) {
                result = expiryFormat.format(new Date(expiry));
                long remaining = (expiry - System.currentTimeMillis()) / MILLIS_PER_DAY;

                if (remaining > 0) {
                    result = new StringBuffer().append(result).append(" (in ").append(remaining).append(" days)").toString();
                }
            }
        }

        return result;
    }

    private static boolean verifyDigest() {
        Object[] license = licenseData;

        if (license == null) {
            return false;
        }

        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("SHA");
        } catch (NoSuchAlgorithmException e) {
            setFatalError("License invalid or may be corrupted (NSAE).  Please contact Orvana/Zentrix support for a valid license.", true);

            return false;
        }

        // The notice is hashed first, so the same license tree hashed without it gives a different
        // digest.
        updateDigestSkipping(digest, LicenseConstants.PUBLIC_COPYRIGHT_NOTICE, -1);

        // Element 10 holds the signature and is left out of the digest.
        Object[] sig = (Object[])license[10];
        // The skip index applies only to the top-level array; nested arrays are hashed whole.
        updateDigestSkipping(digest, license, 10);

        byte[] sigValue = digest.digest();
        byte[] sigBytes = (byte[])sig[1];

        if (!MessageDigest.isEqual(sigValue, sigBytes)) {
            setFatalError("License invalid or may be corrupted (CS1).  Please contact Orvana/Zentrix support for a valid license.", true);

            return false;
        }

        return true;
    }

    /**
     * Element 2 holds the expiry in epoch millis. The days left are truncated toward zero, so 29.9
     * days gives 29 and triggers the warning. A negative remainder sets a fatal error.
     */
    private static boolean checkExpiry() {
        Object[] license = licenseData;

        if (license == null) {
            return false;
        }

        long expiry = readLong(license, 2);
        // This local formatter uses the default time zone and is not the shared expiryFormat.
        SimpleDateFormat expiryFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm z");
        expiryText = expiryFormat1.format(new Date(expiry));
        millisLeft = expiry - System.currentTimeMillis();
        daysLeft = (int)(millisLeft / MILLIS_PER_DAY);

        if (millisLeft < 0) {
            setFatalError("License has expired.", true);
        } else if ((daysLeft <= WARN_DAYS) && (expiry < NEVER_MILLIS)) {
            warningMessage = new StringBuffer().append("WARNING!! License will expire in ").append(daysLeft).append(" days.").toString();
        }

        return true;
    }

    private static Object[] readLicenseFile(File file) throws Exception {
        return parseLicenseBytes(FileUtil.getFileBytes(file));
    }

    /**
     * Keeps only lines that start with '*', drops the star and joins the lines with no separator:
     * "*ABC" and "*DEF" give "ABCDEF". Blank lines and all other lines are ignored.
     */
    private static Object[] parseLicenseBytes(byte[] licenseBytes) throws Exception {
        LineNumberReader liner = null;

        // On an EBCDIC host the default reader would misread ASCII bytes, so each byte becomes the
        // char with the same value.
        if (ebcdicHost && isAsciiText(licenseBytes, 0, licenseBytes.length)) {
            char[] chars = new char[licenseBytes.length];

            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char)(licenseBytes[i] & 0xFF);
            }

            liner = new LineNumberReader(new CharArrayReader(chars));
        }

        if (liner == null) {
            // Used for every other case, decoding the bytes with the platform default charset.
            liner = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(licenseBytes)));
        }

        StringBuffer dataString = new StringBuffer(1000);

        Loop:
        while (true) {
            String line = liner.readLine();

            if (line == null) {
                break Loop;
            }

            if (!line.startsWith("*")) {
                continue Loop;
            }

            dataString.append(line, 1, line.length());
        }

        return decodeLicense(dataString.toString());
    }

    /**
     * Accepts only text that starts with the min code, ends with the max code and has a total
     * length that is a multiple of four. It then turns the body into bytes, undoes the offset
     * chain, trims the framing bytes and parses one value tree. Text that fails these checks sets
     * a fatal error and returns null.
     */
    private static Object[] decodeLicense(String dataString) throws Exception {
        Object[] license = null;

        if (dataString.startsWith(LicenseConstants.PUBLIC_MIN_CODE) && dataString.endsWith(LicenseConstants.PUBLIC_MAX_CODE) && (dataString.length() % 4 == 0)) {
            int i = LicenseConstants.PUBLIC_MIN_CODE.length();
            int maxIndex = dataString.length() - LicenseConstants.PUBLIC_MAX_CODE.length();
            // Three bytes for every four body characters.
            byte[] inBytes = new byte[((maxIndex - i) / 4) * 3];
            int outIndex = 0;

            // Every four characters, each from its own alphabet, give three bytes.
            while (i < maxIndex) {
                // Each character's index in its own alphabet supplies six bits. Indexes 1, 2, 3
                // and 4 give the bytes 4, 32 and 196: (1<<2)+(2>>4), ((2&15)<<4)+(3>>2) and
                // ((3&3)<<6)+4.
                int accum0 = LicenseConstants.PUBLIC_ALPHABET_PRIMARY.indexOf(dataString.charAt(i++));
                int accum1 = LicenseConstants.PUBLIC_ALPHABET_SECONDARY.indexOf(dataString.charAt(i++));
                int accum2 = LicenseConstants.PUBLIC_ALPHABET_TERTIARY.indexOf(dataString.charAt(i++));
                int accum3 = LicenseConstants.PUBLIC_ALPHABET_QUATERNARY.indexOf(dataString.charAt(i++));

                inBytes[outIndex++] = (byte)((accum0 << 2) + (accum1 >> 4));
                inBytes[outIndex++] = (byte)(((accum1 & 0xF) << 4) + (accum2 >> 2));
                inBytes[outIndex++] = (byte)(((accum2 & 0x3) << 6) + accum3);
            }

            // Undo the running offset chain; the byte after the header seeds it.
            int prev = 0xFF & inBytes[headerBytes.length];

            // The seed byte at the header length is skipped and left as it is. prev is then set to
            // the still-encoded byte each time, not to the decoded one.
            for (int j = 0; j < inBytes.length; j++) {
                if (j == headerBytes.length) {
                    continue;
                }

                int cur = 0xFF & inBytes[j];
                // For j=6, prev=10 and cur=20, the decoded value is 20-(10+6)=4.
                int x = cur - (prev + j);

                if (x < 0) {
                    // Wraps a negative difference into a byte value; -5 becomes 251.
                    x += 256;
                }

                if (x < 0) {
                    x += 256;
                }

                inBytes[j] = (byte)(0xFF & x);
                prev = cur;
            }

            // Up to two trailing 0x07 bytes are not part of the data.
            int obtainedLen = inBytes.length - 1;

            // For 100 bytes ending in two 0x07 bytes, obtainedLen goes 99, 98, 97, and then 98
            // after the increment below.
            if (inBytes[obtainedLen] == 0x07) {
                obtainedLen--;
            }

            if (inBytes[obtainedLen] == 0x07) {
                obtainedLen--;
            }

            obtainedLen++;

            // The payload starts just past the header and the seed byte, and its length deducts
            // the four trailer bytes from the kept count.
            ByteArrayInputStream in = new ByteArrayInputStream(inBytes, headerBytes.length + 1, obtainedLen - trailerBytes.length);
            Object parsed = null;
            parsed = readValue(in);
            // The top-level value must be an array; any other type throws a ClassCastException,
            // which a load method's catch block turns into an error.
            license = (Object[])parsed;
        } else {
            // Passing true reports this in the LICENSE section, and the null result then leaves
            // licenseData null.
            setFatalError("License invalid or may be corrupted (DLR).  Please contact Orvana/Zentrix support for a valid license.", true);
        }

        return license;
    }

    // Reads one value; its first byte tells the type.
    private static Object readValue(ByteArrayInputStream in) throws Exception {
        // The tags are 1 null, 2 int, 3 long, 4 char, 5 byte[], 6 String, 8 array and 9 boolean.
        // Any other tag, including -1 at the end of the stream, sets a fatal error and yields
        // null.
        int valueKey = in.read();
        Object value = null;

        switch (valueKey) {
            case 1:
                value = null;

                break;
            case 2:
                // Four bytes, big-endian, autoboxed to Integer as readInt expects: 00 00 01 02
                // gives 258.
                value = (in.read() << 24) + (in.read() << 16) + (in.read() << 8) + in.read();

                break;
            case 3:
                // Eight bytes, big-endian, each masked before shifting, autoboxed to Long as
                // readLong expects.
                value = ((long)(in.read() & 0xFF) << 56) | ((long)(in.read() & 0xFF) << 48) | ((long)(in.read() & 0xFF) << 40) | ((long)(in.read() & 0xFF) << 32) | ((long)(in.read() & 0xFF) << 24) | ((long)(in.read() & 0xFF) << 16) | ((long)(in.read() & 0xFF) << 8) | (long)(in.read() & 0xFF);

                break;
            case 4:
                // One byte, so only chars 0 to 255 can be stored.
                value = new Character((char)in.read());

                break;
            case 5:
                // Two-byte big-endian length followed by that many raw bytes: 01 00 means 256
                // bytes.
                byte[] byteVal = new byte[(in.read() << 8) + in.read()];
                in.read(byteVal);
                value = byteVal;

                break;
            case 6:
                // Two-byte length, then one byte per char, which matches updateDigestSkipping
                // hashing only the low byte of each char.
                int len = (in.read() << 8) + in.read();

                char[] charVal = new char[len];

                for (int i = 0; i < len; i++) {
                    charVal[i] = (char)in.read();
                }

                value = new String(charVal);

                break;
            case 8:
                // Two-byte element count; each element is read recursively, so arrays can nest.
                int count = (in.read() << 8) + in.read();
                Object[] objectVal = new Object[count];

                for (int i = 0; i < count; i++) {
                    objectVal[i] = readValue(in);
                }

                value = objectVal;

                break;
            case 9:
                // Only a byte of 1 is true; any other byte is false.
                value = (in.read() == 1) ? Boolean.TRUE : Boolean.FALSE;

                break;
            default:
                setFatalError(new StringBuffer().append("License invalid or may be corrupted (").append(valueKey).append(").  Please contact Orvana/Zentrix support for a valid license.").toString(), true);

                return null;
        }

        return value;
    }

    /**
     * Hashes a whole value with no element skipped.
     */
    public static void updateDigest(MessageDigest digest, Object object) {
        updateDigestSkipping(digest, object, -1);
    }

    /**
     * Feeds bytes in the same layout readValue reads: ints as 4 and longs as 8 big-endian bytes,
     * chars and string chars as their low byte, booleans as 1 or 0, and arrays element by element.
     * Null and byte[] values match no branch and add nothing.
     */
    public static void updateDigestSkipping(MessageDigest digest, Object object, int skip) {
        if (object == null) {
            return;
        }

        if (object instanceof Integer) {
            int val = ((Integer)object).intValue();

            digest.update((byte)((val >> 24) & 0xFF));
            digest.update((byte)((val >> 16) & 0xFF));
            digest.update((byte)((val >> 8) & 0xFF));
            digest.update((byte)(val & 0xFF));
        } else if (object instanceof Character) {
            digest.update((byte)(((Character)object).charValue() & 0xFF));
        } else if (object instanceof Boolean) {
            digest.update(((Boolean)object).booleanValue() ? ((byte)1) : ((byte)0));
        } else if (object instanceof Long) {
            long val = ((Long)object).longValue();

            digest.update((byte)(0xFF & (val >> 56)));
            digest.update((byte)(0xFF & (val >> 48)));
            digest.update((byte)(0xFF & (val >> 40)));
            digest.update((byte)(0xFF & (val >> 32)));
            digest.update((byte)(0xFF & (val >> 24)));
            digest.update((byte)(0xFF & (val >> 16)));
            digest.update((byte)(0xFF & (val >> 8)));
            digest.update((byte)(0xFF & val));
        } else if (object instanceof String) {
            String val = (String)object;

            for (int i = 0; i < val.length(); i++) {
                digest.update((byte)(val.charAt(i) & 0xFF));
            }
        } else if (object instanceof Object[]) {
            Object[] val = (Object[])object;

            for (int i = 0; i < val.length; i++) {
                // skip applies only at this level; recursive calls pass -1.
                if (i != skip) {
                    updateDigestSkipping(digest, val[i], -1);
                }
            }
        }
    }

    /**
     * Each reader below casts the element to its wrapper type; a wrong type or a null element
     * throws and ends the current check.
     */
    private static final int readInt(Object[] obj, int index) {
        return ((Integer)obj[index]).intValue();
    }

    private static final long readLong(Object[] obj, int index) {
        return ((Long)obj[index]).longValue();
    }

    private static final boolean readBoolean(Object[] obj, int index) {
        return ((Boolean)obj[index]).booleanValue();
    }

    private static final char readChar(Object[] obj, int index) {
        return ((Character)obj[index]).charValue();
    }

    /**
     * Counts bytes above 127 against the others in [start, end) and needs a strict ASCII majority:
     * 3 ASCII and 3 high bytes give false, and so does an empty range.
     */
    private static final boolean isAsciiText(byte[] buf, int start, int end) {
        int totalAscii = 0;
        int totalNon = 0;

        for (int i = start; i < end; i++) {
            if ((buf[i] & 0xFF) > 127) {
                totalNon++;
            } else {
                totalAscii++;
            }
        }

        return (totalAscii > totalNon);
    }

    /**
     * The list is either one String or an Object[] of Strings. A list entry matches when it is "*"
     * or equals the target, ignoring case, and the matching entry (for example "*") is returned
     * rather than the target; null means no match.
     */
    private static String matchName(Object matchList, String target) {
        String name = null;

        if (matchList instanceof String) {
            name = (String)matchList;

            if (!name.equals("*") && !target.equalsIgnoreCase(name)) {
                return null;
            }

            return name;
        } else {
            Object[] matchListCopy = (Object[])matchList;

            for (int i = 0; i < matchListCopy.length; i++) {
                name = (String)matchListCopy[i];

                if (name.equals("*") || target.equalsIgnoreCase(name)) {
                    return name;
                }
            }

            return null;
        }
    }

    /**
     * Builds the multi-line report from the shared state in section order: license, server,
     * installed products and JVM. It also assigns licenseId, which appendSerial reads, so that
     * assignment must come before the serial line.
     */
    private static String buildReport() {
        Object[] license = licenseData;
        StringBuffer buffer = new StringBuffer(1000);
        SimpleDateFormat reportDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm (z)");

        try {
            // The report timestamp uses a fixed named zone; if setting it fails, the default zone
            // stays.
            reportDateFormat.setTimeZone(TimeZone.getTimeZone("Canada/Eastern"));
        } catch (Exception e) {}

        buffer.append(LINE_SEPARATOR);
        buffer.append("******************************************************").append(LINE_SEPARATOR);
        buffer.append("***").append(LINE_SEPARATOR);
        buffer.append("***").append(" DateTime: ").append(reportDateFormat.format(new Date())).append(LINE_SEPARATOR);
        buffer.append("***").append(LINE_SEPARATOR);
        buffer.append("*** LICENSE").append(LINE_SEPARATOR);
        buffer.append("*** ====================").append(LINE_SEPARATOR);
        buffer.append("*** LicenseType: ");

        // An unrecognised type, such as 0 when no license is loaded, leaves the label with no text
        // after it.
        switch (licenseType) {
            case 'E':
                buffer.append("Evaluation - NOT FOR PRODUCTION USE");

                break;
            case 'H':
                buffer.append("iHub - This product must run under Orvana BIRT iHub");

                break;
            case 'I':
                buffer.append("InternalUseOnly - NOT FOR USE OUTSIDE ZENTRIX");

                break;
            case 'O':
                buffer.append("OEM - Restricted use");

                if ((oemRegion != null) && (oemRegion.length() > 0)) {
                    buffer.append(" within ").append(oemRegion);
                }

                break;
            case 'P':
                buffer.append("Production");

                break;
        }

        buffer.append(LINE_SEPARATOR);

        if (trialLicense) {
            buffer.append("***              This is a Trial License - NOT for production use!");
            buffer.append(LINE_SEPARATOR);
        }

        if (license != null) {
            buffer.append("*** Customer: ").append((String)license[4]).append(LINE_SEPARATOR);
            // Must run before appendSerial, which appends licenseId.
            licenseId = (String)license[6];
            buffer.append("*** LicenseId: ").append((String)license[6]).append(LINE_SEPARATOR);
            buffer.append("*** ConfigId: ").append((String)license[5]).append(LINE_SEPARATOR);
            buffer.append("*** License expires on: ").append(formatExpiryText(readLong(license, 2))).append(LINE_SEPARATOR);
            buffer.append("*** Serial: ");
            appendSerial(buffer);
            buffer.append(LINE_SEPARATOR);

            // Zero or less prints "Unlimited", which matches bindInstancePort skipping the
            // binding.
            if (maxInstances > 0) {
                buffer.append("*** MaxInstances: ").append(maxInstances);

                if (instancePort > 0) {
                    buffer.append(" from port ").append(instancePort);
                }

                buffer.append(LINE_SEPARATOR);
            } else {
                buffer.append("*** MaxInstances: Unlimited").append(LINE_SEPARATOR);
            }
        }

        if (developerMode) {
            buffer.append("*** (i) Running in Developer Mode - NOT FOR PRODUCTION USE.").append(LINE_SEPARATOR);
            buffer.append("***     For Production mode use -D").append(LicenseConstants.PUBLIC_DEV_MODE_PROPERTY).append("=false").append(LINE_SEPARATOR);
        } else {
            buffer.append("*** (i) Running in Production Mode.").append(LINE_SEPARATOR);
            buffer.append("***     For Developer mode use -D").append(LicenseConstants.PUBLIC_DEV_MODE_PROPERTY).append("=true").append(LINE_SEPARATOR);
        }

        // Fatal errors print here; non-fatal ones print after the info messages in the SERVER
        // section.
        if (licenseError && errorIsFatal) {
            buffer.append("*** (e) ").append(errorMessage).append(LINE_SEPARATOR);
        }

        if ((warningMessage != null) && (warningMessage.length() > 0)) {
            buffer.append("*** (w) ").append(warningMessage).append(LINE_SEPARATOR);
        }

        buffer.append("***").append(LINE_SEPARATOR);
        buffer.append("*** SERVER").append(LINE_SEPARATOR);
        buffer.append("*** =====================").append(LINE_SEPARATOR);
        buffer.append("*** Host: ").append(hostName).append(" (").append(canonicalHostName).append(")").append(LINE_SEPARATOR);
        buffer.append("*** User: ").append(userName).append(LINE_SEPARATOR);
        buffer.append("*** Processors: ").append(processorCount).append(LINE_SEPARATOR);
        buffer.append("***").append(LINE_SEPARATOR);

        int i;

        for (i = 0; i < infoMessages.size(); i++) {
            buffer.append("*** (i) ").append(infoMessages.get(i)).append(LINE_SEPARATOR);
        }

        if (licenseError && !errorIsFatal) {
            buffer.append("*** (e) ").append(errorMessage).append(LINE_SEPARATOR);
        }

        buffer.append("***").append(LINE_SEPARATOR);
        buffer.append("*** INSTALLED PRODUCTS").append(LINE_SEPARATOR);
        buffer.append("*** ====================").append(LINE_SEPARATOR);

        // Only installed products are listed.
        for (i = 0; i < products.length; i++) {
            LicensedProduct info = products[i];

            if (LicensedProduct.isInstalledOf(info)) {
                LicensedProduct.appendDetailsOf(info, buffer);
            }
        }

        buffer.append("***").append(LINE_SEPARATOR);
        buffer.append("*** JVM PROPERTIES").append(LINE_SEPARATOR);
        buffer.append("*** ====================").append(LINE_SEPARATOR);

        for (i = 0; i < JVM_PROPERTY_NAMES.length; i++) {
            String name = JVM_PROPERTY_NAMES[i];
            buffer.append("*** ").append(name).append(" = ").append(System.getProperty(name, "n/a")).append(LINE_SEPARATOR);
        }

        buffer.append("***").append(LINE_SEPARATOR);

        try {
            // Lists the JVM input arguments, leaving out any that start with the template-name
            // property; any failure here is ignored.
            List jvmArgs = ManagementFactory.getRuntimeMXBean().getInputArguments();

            if (jvmArgs != null) {
                buffer.append("*** JVM Options:").append(LINE_SEPARATOR);

                for (int j = 0; j < jvmArgs.size(); j++) {
                    if (((String)jvmArgs.get(j)).startsWith("-Dxenos.qa.templatename")) {
                        continue;
                    }

                    buffer.append("***    ").append(jvmArgs.get(j)).append(LINE_SEPARATOR);
                }
            }
        } catch (Throwable t) {}

        buffer.append("***").append(LINE_SEPARATOR);
        buffer.append("******************************************************").append(LINE_SEPARATOR);

        return buffer.toString();
    }

    /**
     * The serial is "v00" when the processor count exceeds a set limit and "v01" otherwise,
     * followed by the processor count, the licensed limit and licenseId. 8 processors, no limit
     * and id "L1" give "v01-0008-ffff-L1". systemWarnLevel is added when product 2 is installed
     * and licensed.
     */
    private static void appendSerial(StringBuffer buffer) {
        if ((processorCount > licensedProcessors) && (licensedProcessors != -1)) {
            buffer.append("v00-");
        } else {
            buffer.append("v01-");
        }

        buffer.append(toHex4(processorCount));
        buffer.append('-').append(toHex4(licensedProcessors));
        buffer.append('-').append(licenseId);
        LicensedProduct info = products[2];

        if (LicensedProduct.isInstalledOf(info) && LicensedProduct.isLicensedOf(info)) {
            buffer.append('-').append(toHex4(systemWarnLevel));
        }
    }

    /**
     * -1 maps to "ffff" and other values are padded to four hex digits, so 10 gives "000a". Values
     * above 0xffff print longer, and other negatives give eight digits.
     */
    private static String toHex4(int value) {
        if (value == -1) {
            return "ffff";
        } else {
            String str = Integer.toHexString(value);

            if (str.length() == 1) {
                return new StringBuffer().append("000").append(str).toString();
            } else if (str.length() == 2) {
                return new StringBuffer().append("00").append(str).toString();
            } else if (str.length() == 3) {
                return new StringBuffer().append("0").append(str).toString();
            }

            return str;
        }
    }

    /**
     * Element 15, when present, is the trial flag; older, shorter license arrays mean not a trial.
     */
    private static boolean readTrialFlag() {
        Object[] license = licenseData;

        if (license == null) {
            return false;
        }

        if (license.length > 15) {
            trialLicense = readBoolean(license, 15);
        } else {
            trialLicense = false;
        }

        return true;
    }

    private static boolean verifyOem() {
        Object[] license = licenseData;

        if (license == null) {
            return false;
        }

        if (licenseType != 'O') {
            return true;
        }

        byte[] digest = (byte[])license[11];

        if (license.length > 14) {
            oemRegion = (String)license[14];
        }

        String template = templateName;

        if (template == null) {
            setFatalError("License is for OEM use only.", true);

            return false;
        }

        boolean ok = false;

        try {
            MessageDigest dig = MessageDigest.getInstance("SHA");
            updateDigest(dig, LicenseConstants.PUBLIC_COPYRIGHT_NOTICE);
            updateDigest(dig, LicenseConstants.PUBLIC_OEM_KEY_STARTER);
            updateDigest(dig, template);

            byte[] result = dig.digest();
            ok = result.length == digest.length;

            if (ok) {
                for (int i = 0; i < result.length; i++) {
                    if (result[i] != digest[i]) {
                        ok = false;

                        break;
                    }
                }
            }
        } catch (Exception ex) {}

        if (!ok) {
            setFatalError("License is for OEM use only; wrong key supplied.", true);
        }

        return true;
    }

    /**
     * Instance method that writes the static template name; for an OEM license it must be called
     * before loading, because verifyOem reads the name during processLicense.
     */
    public void setTemplate(String templateName) {
        LicenseLoader.templateName = templateName;
    }

    /**
     * The package-private helpers below let LicensedProduct read and write this class's private
     * static state.
     */
    static String[] getNoStrings() {
        return EMPTY_STRINGS;
    }

    static int setSystemErrorLevel(int value) {
        systemErrorLevel = value;
        return value;
    }

    static int readIntAt(Object[] obj, int index) {
        return readInt(obj, index);
    }

    static int setMinProcessors(int value) {
        minProcessors = value;
        return value;
    }

    static int getProcessorCountRaw() {
        return processorCount;
    }

    static int setSystemWarnLevel(int value) {
        systemWarnLevel = value;
        return value;
    }

    /**
     * Returns systemErrorLevel, which is element 1 of product 2's levels array.
     */
    static int getSystemErrorCount() {
        return systemErrorLevel;
    }

    /**
     * Returns minProcessors, which is element 0 of product 2's levels array.
     */
    static int getMinProcessorsCopy() {
        return minProcessors;
    }

    static int setProductWarnThreshold(int value) {
        productWarnThreshold = value;
        return value;
    }

    static int setProductWarnLevel(int value) {
        productWarnLevel = value;
        return value;
    }

    /**
     * Returns productWarnThreshold, which is element 4 of product 1's levels array.
     */
    static int getProductWarnLevelRaw() {
        return productWarnThreshold;
    }

    /**
     * Returns productWarnLevel, which is element 3 of product 1's levels array.
     */
    static int getWarnThresholdRaw() {
        return productWarnLevel;
    }

    static int setWarnLevelOverride(int value) {
        warnLevelOverride = value;
        return value;
    }

    static String getLineSeparator() {
        return LINE_SEPARATOR;
    }

    /**
     * Lets appendDetails format code-expiry dates the same way as license expiry.
     */
    static String formatExpiry(long value) {
        return formatExpiryText(value);
    }

    /**
     * Per-product state that processLicense resets and refills on each run. The static helpers at
     * the end let the outer class reach its private fields.
     */
    public static class LicensedProduct {
        private final String productName;
        private final int productId;
        private final String buildClassName;
        private boolean installed;
        private boolean licensed;
        private String warning;
        private String licenseNote;
        private String[] features;
        private int licensedIndex;
        private IBuildInfo buildInfo;

        LicensedProduct(String name, int id, String className) {
            productName = name;
            productId = id;
            buildClassName = className;
        }

        public int getIndex() {
            return licensedIndex;
        }

        /**
         * buildInfo is not cleared here, so it keeps the object loaded on an earlier run.
         */
        private final void resetFields() {
            installed = false;
            licensed = false;
            licenseNote = "";
            warning = "";
            features = LicenseLoader.getNoStrings();
            licensedIndex = -1;
        }

        public String[] getFeatures() {
            return features;
        }

        public IBuildInfo getBuildInfo() {
            return buildInfo;
        }

        public void setBuildInfo(IBuildInfo buildInfo) {
            this.buildInfo = buildInfo;
        }

        /**
         * Runs only for 'P' and 'O' licenses, and reads the levels array at element 9 of the
         * licensed entry. For product 2, a count within the limit uses element 0; otherwise
         * element 1 applies, where 0 makes the product unlicensed and a level below element 0 adds
         * a warning. With 16 processors, a limit of 8 and levels [4, 2], the level is 2 and the
         * warning reads "(w) System warning (2.16.8)".
         */
        private final void evaluate() {
            if (((LicenseLoader.licenseType == 'P') || (LicenseLoader.licenseType == 'O')) && (productId == 2) && (LicenseLoader.licenseData != null)) {
                Object[] pl = (Object[])((Object[])((Object[])LicenseLoader.licenseData[8])[licensedIndex])[9];
                LicenseLoader.setSystemErrorLevel(LicenseLoader.readIntAt(pl, 1));
                LicenseLoader.setMinProcessors(LicenseLoader.readIntAt(pl, 0));

                if ((LicenseLoader.licensedProcessors == -1) || (LicenseLoader.licensedProcessors >= LicenseLoader.getProcessorCountRaw())) {
                    LicenseLoader.setSystemWarnLevel(LicenseLoader.getMinProcessorsCopy());
                } else {
                    LicenseLoader.setSystemWarnLevel(LicenseLoader.getSystemErrorCount());

                    if (LicenseLoader.getSystemErrorCount() == 0) {
                        warning = new StringBuffer().append("(e) System error (").append(LicenseLoader.getSystemErrorCount()).append(".").append(LicenseLoader.getProcessorCountRaw()).append(".").append(LicenseLoader.licensedProcessors).append(")").toString();
                        licensed = false;
                    } else if ((LicenseLoader.getSystemErrorCount() != -1) && ((LicenseLoader.getSystemErrorCount() < LicenseLoader.getMinProcessorsCopy()) || (LicenseLoader.getMinProcessorsCopy() == -1))) {
                        warning = new StringBuffer().append("(w) System warning (").append(LicenseLoader.getSystemErrorCount()).append(".").append(LicenseLoader.getProcessorCountRaw()).append(".").append(LicenseLoader.licensedProcessors).append(")").toString();
                    }
                }
            }

            // Product 1 takes element 3 and element 4 only when the array has at least five
            // elements, and -1 otherwise. Within the limit, the override is element 3; over the
            // limit it is element 4, where 0 makes the product unlicensed and a value below
            // element 3, or any value when element 3 is -1, adds a warning.
            if (((LicenseLoader.licenseType == 'P') || (LicenseLoader.licenseType == 'O')) && (productId == 1) && (LicenseLoader.licenseData != null)) {
                Object[] pl = (Object[])((Object[])((Object[])LicenseLoader.licenseData[8])[licensedIndex])[9];

                if (pl.length >= 5) {
                    LicenseLoader.setProductWarnThreshold(LicenseLoader.readIntAt(pl, 4));
                    LicenseLoader.setProductWarnLevel(LicenseLoader.readIntAt(pl, 3));
                } else {
                    LicenseLoader.setProductWarnThreshold(-1);
                    LicenseLoader.setProductWarnLevel(-1);
                }

                if ((LicenseLoader.licensedProcessors == -1) || (LicenseLoader.licensedProcessors >= LicenseLoader.getProcessorCountRaw())) {
                    LicenseLoader.setWarnLevelOverride(LicenseLoader.getWarnThresholdRaw());
                } else {
                    LicenseLoader.setWarnLevelOverride(LicenseLoader.getProductWarnLevelRaw());

                    if (LicenseLoader.getProductWarnLevelRaw() == 0) {
                        warning = new StringBuffer().append("(e) System error (").append(LicenseLoader.getProductWarnLevelRaw()).append(".").append(LicenseLoader.getProcessorCountRaw()).append(".").append(LicenseLoader.licensedProcessors).append(")").toString();
                        licensed = false;
                    } else if ((LicenseLoader.getProductWarnLevelRaw() != -1) && ((LicenseLoader.getProductWarnLevelRaw() < LicenseLoader.getWarnThresholdRaw()) || (LicenseLoader.getWarnThresholdRaw() == -1))) {
                        warning = new StringBuffer().append("(w) System warning (").append(LicenseLoader.getProductWarnLevelRaw()).append(".").append(LicenseLoader.getProcessorCountRaw()).append(".").append(LicenseLoader.licensedProcessors).append(")").toString();
                    }
                }
            }
        }

        public int getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getLicenseNote() {
            return licenseNote;
        }

        public String getWarning() {
            return warning;
        }

        public boolean isInstalled() {
            return installed;
        }

        public boolean isLicensed() {
            return licensed;
        }

        public int getLicensedIndex() {
            return licensedIndex;
        }

        /**
         * buildInfo is read only on the installed branch, where processLicense has set it. Builds
         * other than type 'S' or code level 'G' get warning lines.
         */
        private final void appendDetails(StringBuffer buffer) {
            if (!installed) {
                buffer.append("*** Product: ").append(productName).append(" - Not Installed.").append(LicenseLoader.getLineSeparator());
            } else {
                buffer.append("*** Product: ").append(productName).append(" - ").append(buildInfo.getBuildName()).append(LicenseLoader.getLineSeparator());

                if (!licensed) {
                    if (licenseNote.length() > 0) {
                        buffer.append("***   (e) ").append(licenseNote).append(LicenseLoader.getLineSeparator());
                    } else {
                        buffer.append("***   (e) This product is not licensed.").append(LicenseLoader.getLineSeparator());
                    }
                }

                if (buildInfo.getBuildType() != 'S') {
                    buffer.append("***   (w) Build-type non-standard - Not for production use!").append(LicenseLoader.getLineSeparator());
                }

                if (buildInfo.getCodeLevel() != 'G') {
                    buffer.append("***   (w) Code-level non-GA - Not for production use!").append(LicenseLoader.getLineSeparator());
                }

                if (warning.length() > 0) {
                    buffer.append("***   ").append(warning).append(LicenseLoader.getLineSeparator());
                }

                if (buildInfo.codeExpires()) {
                    buffer.append("***   (i) Code expires on ").append(LicenseLoader.formatExpiry(buildInfo.codeExpiresOn())).append(LicenseLoader.getLineSeparator());
                }
            }
        }

        /**
         * Returns the same product lines that the report prints for this product.
         */
        public String toString() {
            StringBuffer buffer = new StringBuffer(200);

            appendDetails(buffer);

            return buffer.toString();
        }

        /**
         * The static helpers below give the outer class access to private members without an
         * instance method call on its side.
         */
        static void resetProduct(LicensedProduct product) {
            product.resetFields();
        }

        static int getProductIdOf(LicensedProduct product) {
            return product.productId;
        }

        static String getBuildClassName(LicensedProduct product) {
            return product.buildClassName;
        }

        static boolean setInstalled(LicensedProduct product,
            boolean installed) {
            return product.installed = installed;
        }

        static String setLicenseNote(LicensedProduct product,
            String licenseNote) {
            return product.licenseNote = licenseNote;
        }

        static boolean setLicensed(LicensedProduct product, boolean licensed) {
            return product.licensed = licensed;
        }

        static boolean isLicensedOf(LicensedProduct product) {
            return product.licensed;
        }

        static int setLicensedIndex(LicensedProduct product, int licensedIndex) {
            return product.licensedIndex = licensedIndex;
        }

        static void evaluateProduct(LicensedProduct product) {
            product.evaluate();
        }

        static String[] setFeatures(LicensedProduct product,
            String[] features) {
            return product.features = features;
        }

        static String[] getFeaturesOf(LicensedProduct product) {
            return product.features;
        }

        static boolean isInstalledOf(LicensedProduct product) {
            return product.installed;
        }

        static void appendDetailsOf(LicensedProduct product,
            StringBuffer buffer) {
            product.appendDetails(buffer);
        }
    }
}
