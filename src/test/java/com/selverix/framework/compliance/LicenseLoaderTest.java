/*
 * Drives LicenseLoader through its static entry points with licences built by UnsignedLicense,
 * which are loaded from a temporary file, a coded string or an in-memory H2 table. The tests check
 * the report text, the error and warning messages and the products array. The loader keeps its
 * state in static fields, so each test starts from reset and loadFile resets again before every
 * load within a test. Tests vary a licence by writing into positional slots of the array from
 * production(): 2 the expiry millis, 3 the licence type, 4 the customer, 8 products, 9 production
 * hosts, 13 developer hosts, 14 the OEM region and 15 the trial flag.
 */
package com.selverix.framework.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.selverix.framework.compliance.LicenseLoader.LicensedProduct;

// Every licence here is unsigned (see UnsignedLicense), so every load ends in the CS1 error; the
// tests check what the loader reads and reports all the same.
public class LicenseLoaderTest {
    @Before
    public void resetLoader() {
        LicenseLoader.reset();
    }

    /**
     * Clearing the developer-mode property keeps one test's mode from leaking into the next.
     */
    @After
    public void clearDeveloperMode() {
        System.clearProperty(LicenseConstants.PUBLIC_DEV_MODE_PROPERTY);
    }

    /**
     * Writes the licence to a temporary file, loads it from a fresh state and returns the report;
     * callers read errors and products from the static loader afterwards.
     */
    private static String loadFile(Object[] license) throws Exception {
        LicenseLoader.reset();
        LicenseLoader.loadLicenseFile(UnsignedLicense.file(license));
        return LicenseLoader.getReport();
    }

    /**
     * The message is passed to assertTrue, so a failing run shows what the loader actually said.
     */
    private static void assertRefusedForSignature() {
        assertTrue(LicenseLoader.isLicenseError());
        assertTrue(LicenseLoader.getErrorMessage(), LicenseLoader.getErrorMessage().contains("(CS1)"));
    }

    @Test
    public void licenceFileIsReadAndRefusedForItsSignature() throws Exception {
        Object[] license = UnsignedLicense.production();
        String report = loadFile(license);
        // The expected line must match the report's format: minutes plus the zone name, in the
        // JVM's default zone.
        String expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm (z)").format(new Date(((Long)license[2]).longValue()));

        assertRefusedForSignature();
        assertTrue(report.contains("*** Customer: Test Customer"));
        assertTrue(report.contains("*** LicenseId: LIC-1"));
        assertTrue(report.contains("*** License expires on: " + expiry));
        assertTrue(report.contains("(e) License invalid or may be corrupted (CS1)"));

        // A readable file with no '*' data lines gets the DLR error instead of the signature
        // error.
        File notLicense = File.createTempFile("notlicense", ".txt");
        notLicense.deleteOnExit();
        Files.write(notLicense.toPath(), "just some text\n".getBytes("US-ASCII"));
        LicenseLoader.reset();
        LicenseLoader.loadLicenseFile(notLicense.getPath());
        assertTrue(LicenseLoader.getErrorMessage().contains("(DLR)"));

        // A path that does not exist still sets an error, and the report still contains the ***
        // LICENSE heading.
        LicenseLoader.reset();
        LicenseLoader.loadLicenseFile(notLicense.getPath() + ".missing");
        assertTrue(LicenseLoader.isLicenseError());
        assertTrue(LicenseLoader.getReport().contains("*** LICENSE"));
    }

    @Test
    public void licenceStringIsReadLikeTheFile() throws Exception {
        // loadLicenseString takes the coded data directly, without the file's '*' line framing,
        // and reaches the same signature check.
        LicenseLoader.loadLicenseString(UnsignedLicense.data(UnsignedLicense.production()));

        assertRefusedForSignature();
        assertTrue(LicenseLoader.getReport().contains("*** LicenseId: LIC-1"));
    }

    @Test
    public void licenceKeptInADatabaseIsReadLikeTheFile() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so a second
        // connection opened from the same URL sees the table created here.
        String url = "jdbc:h2:mem:licences;DB_CLOSE_DELAY=-1";
        Connection connection = DriverManager.getConnection(url);
        connection.createStatement().execute("create table licence (body varchar(10000))");
        PreparedStatement insert = connection.prepareStatement("insert into licence values (?)");
        // The whole licence text, '*' lines and newlines included, sits in one row, and IoUtility
        // turns that row into one record ending in CR LF.
        insert.setString(1, UnsignedLicense.text(UnsignedLicense.production()));
        insert.execute();

        // The DSN name is the JDBC URL, one space, then the select statement.
        LicenseLoader.loadLicenseFile("DSN:" + url + " select body from licence");
        assertRefusedForSignature();
        assertTrue(LicenseLoader.getReport().contains("*** Customer: Test Customer"));
        assertTrue(LicenseLoader.getReport().contains("*** LicenseId: LIC-1"));

        LicenseLoader.reset();
        // A failing query shows up as a licence error whose message carries H2's own text, which
        // names the table in upper case.
        LicenseLoader.loadLicenseFile("DSN:" + url + " select body from no_such_table");
        assertTrue(LicenseLoader.isLicenseError());
        assertTrue(LicenseLoader.getErrorMessage(), LicenseLoader.getErrorMessage().contains("NO_SUCH_TABLE"));
        connection.close();
    }

    @Test
    public void productsInTheLicenceAreLicensedWithTheirFeatures() throws Exception {
        Object[] license = UnsignedLicense.production();
        // Product ids index LicenseLoader.products: product 0 gets major 1 and two features, and
        // product 3 gets major -1 and is still licensed against a 1.0 build.
        license[8] = new Object[] {UnsignedLicense.product(0, 1, true, null, "charts", "export"), UnsignedLicense.product(3, -1, true, null)};
        String report = loadFile(license);
        LicensedProduct[] products = LicenseLoader.products;

        assertTrue(products[0].isInstalled() && products[0].isLicensed());
        assertEquals("[charts, export]", Arrays.asList(products[0].getFeatures()).toString());
        assertTrue(products[3].isLicensed());

        // Ids 1, 2 and 4 are installed but have no entry in the licence, while id 5 is not
        // installed at all.
        int[] unlicensed = {1, 2, 4};

        for (int i = 0; i < unlicensed.length; i++) {
            assertTrue(products[unlicensed[i]].isInstalled() && !products[unlicensed[i]].isLicensed());
        }

        assertFalse(products[5].isInstalled());
        assertTrue(report.contains("*** Product: Process Designer - Process Designer 1.0"));
        // For an unlicensed product the not-licensed note follows on the next report line,
        // separated by the loader's own line separator.
        assertTrue(report.contains("*** Product: Process Manager - Process Manager 1.0" + LicenseLoader.getLineSeparator() + "***   (e) This product is not licensed."));
    }

    @Test
    public void resetLetsAnotherLicenceLoad() throws Exception {
        // The second load after reset must replace the first licence's customer and licensed
        // products.
        loadFile(UnsignedLicense.production());
        Object[] second = UnsignedLicense.production();
        second[4] = "Second Customer";
        second[8] = new Object[] {UnsignedLicense.product(4, 1, true, null)};
        String report = loadFile(second);

        assertRefusedForSignature();
        assertTrue(report.contains("*** Customer: Second Customer"));
        assertTrue(LicenseLoader.products[4].isLicensed());
    }

    @Test
    public void expiryWithinThirtyDaysWarns() throws Exception {
        Object[] license = UnsignedLicense.production();
        // Ten days plus an hour: without the extra hour, the time spent before the loader checks
        // would leave just under ten days.
        license[2] = Long.valueOf(System.currentTimeMillis() + 10 * UnsignedLicense.MILLIS_PER_DAY + 3600000);
        assertTrue(loadFile(license).contains("(w) WARNING!! License will expire in 10 days."));

        // The default licence runs a year, far outside the warning window, so a fresh load leaves
        // the warning empty.
        loadFile(UnsignedLicense.production());
        assertEquals("", LicenseLoader.getWarningMessage());
    }

    @Test
    public void reportNamesTheLicenceTypeAndTrial() throws Exception {
        Object[] license = UnsignedLicense.production();
        license[3] = Character.valueOf('E');
        String report = loadFile(license);
        assertTrue(report.contains("*** LicenseType: Evaluation - NOT FOR PRODUCTION USE"));
        // With slot 15 false, the trial text is absent.
        assertFalse(report.contains("Trial License"));

        license[3] = Character.valueOf('O');
        license[14] = "Europe";
        license[15] = Boolean.TRUE;
        report = loadFile(license);
        assertTrue(report.contains("*** LicenseType: OEM - Restricted use within Europe"));
        assertTrue(report.contains("This is a Trial License - NOT for production use!"));
    }

    @Test
    public void hostAndUserMatchTheProductionOrDeveloperList() throws Exception {
        String host = InetAddress.getLocalHost().getHostName().toLowerCase();
        String user = System.getProperty("user.name");
        Object[] license = UnsignedLicense.production();
        // The first production entry does not match, so the loader has to go on to the second.
        license[9] = new Object[] {UnsignedLicense.host("elsewhere", -1, 0, 0), UnsignedLicense.host(host, -1, 0, 0)};
        license[13] = new Object[] {UnsignedLicense.host("developer-box", -1, 0, 0)};
        String report = loadFile(license);
        assertTrue(report.contains("(i) Host/User okay - matches " + host + "/*"));
        assertTrue(report.contains("Running in Production Mode"));

        // In developer mode the production list no longer counts, and the same licence matches
        // only once slot 13 names this host.
        System.setProperty(LicenseConstants.PUBLIC_DEV_MODE_PROPERTY, "true");
        report = loadFile(license);
        assertFalse(report.contains("Host/User okay"));

        license[13] = new Object[] {UnsignedLicense.host(host, -1, 0, 0)};
        report = loadFile(license);
        assertTrue(report.contains("(i) Host/User okay - matches " + host + "/*"));
        assertTrue(report.contains("(i) Running in Developer Mode"));
    }

    @Test
    public void instancesTakeTheNextFreePortOfTheirRange() throws Exception {
        int port = 0;
        ServerSocket first = null;
        ServerSocket second = null;

        // A port whose next one is free as well.
        while (second == null) {
            first = new ServerSocket(0);
            port = first.getLocalPort();

            try {
                second = new ServerSocket(port + 1);
            } catch (Exception e) {
                first.close();
            }
        }

        Object[] license = UnsignedLicense.production();
        // Two instances are allowed from this port, so the range is port and port + 1.
        license[9] = new Object[] {UnsignedLicense.host("*", -1, 2, port)};
        String report = loadFile(license);
        assertTrue(report.contains("*** MaxInstances: 2 from port " + port));
        // While this test holds both ports, no instance is allowed.
        assertFalse(report.contains("Instance allowed"));

        // Freeing port + 1 while port stays held makes it the free port of the range, and freeing
        // port as well makes port the first choice.
        second.close();
        assertTrue(loadFile(license).contains("(i) Instance allowed using port " + (port + 1)));

        first.close();
        assertTrue(loadFile(license).contains("(i) Instance allowed using port " + port));
    }

    @Test
    public void productEntryRulesLeaveProductsUnlicensed() throws Exception {
        Object[] license = UnsignedLicense.production();
        // Product 0 asks for major 2 against a 1.0 build, and product 3 forbids GA, the code level
        // StandardBuildInfo reports.
        license[8] = new Object[] {UnsignedLicense.product(0, 2, true, null), UnsignedLicense.product(3, 1, false, null)};
        loadFile(license);
        assertFalse(LicenseLoader.products[0].isLicensed());
        assertFalse(LicenseLoader.products[3].isLicensed());
        assertEquals("Your license does not allow code level GA to run.", LicenseLoader.products[3].getLicenseNote());

        // An evaluation licence ('E') refuses builds of type 'S', which every StandardBuildInfo
        // returns.
        license[3] = Character.valueOf('E');
        license[8] = new Object[] {UnsignedLicense.product(0, 1, true, null)};
        loadFile(license);
        assertFalse(LicenseLoader.products[0].isLicensed());
        assertEquals("Evaluation license cannot be used with Standard build type.", LicenseLoader.products[0].getLicenseNote());
    }

    @Test
    public void processorLimitsWarnOrStopProducts() throws Exception {
        // One fewer than the machine's processors, so any limit set to this count is exceeded by
        // exactly one.
        int licensed = Runtime.getRuntime().availableProcessors() - 1;
        Object[] license = UnsignedLicense.production();
        license[9] = new Object[] {UnsignedLicense.host("*", licensed, 0, 0)};
        // In each limits array the value after the 4 decides the outcome: 2 gives a warning
        // starting "(2." and keeps the product licensed, while 0 gives an error starting "(0." and
        // refuses it. Product 2 sets them in the first two slots and product 1 in the fourth and
        // fifth.
        license[8] = new Object[] {
            UnsignedLicense.product(2, 1, true, new Object[] {4, 2}),
            UnsignedLicense.product(1, 1, true, new Object[] {-1, -1, -1, 4, 0})};
        String report = loadFile(license);
        assertTrue(report.contains("*** Serial: v00-"));
        assertTrue(LicenseLoader.products[2].isLicensed());
        assertTrue(LicenseLoader.products[2].getWarning().startsWith("(w) System warning (2."));
        assertFalse(LicenseLoader.products[1].isLicensed());
        assertTrue(LicenseLoader.products[1].getWarning().startsWith("(e) System error (0."));

        // Swapping the deciding values flips which product warns and which is refused.
        license[8] = new Object[] {
            UnsignedLicense.product(2, 1, true, new Object[] {4, 0}),
            UnsignedLicense.product(1, 1, true, new Object[] {-1, -1, -1, 4, 2})};
        loadFile(license);
        assertFalse(LicenseLoader.products[2].isLicensed());
        assertTrue(LicenseLoader.products[2].getWarning().startsWith("(e) System error (0."));
        assertTrue(LicenseLoader.products[1].isLicensed());
        assertTrue(LicenseLoader.products[1].getWarning().startsWith("(w) System warning (2."));
    }
}
