import com.selverix.framework.compliance.LicenseLoader;

//================================================================================
//  What a product does with its licence: load the one named on the command line
//  (a licence file or a "DSN:" name), print the report, and stop on an error.
//--------------------------------------------------------------------------------
public class LicenseReport {
    public static void main(String[] args) {
        LicenseLoader.reset();
        LicenseLoader.loadLicenseFile(args[0]);
        System.out.println(LicenseLoader.getReport());

        if (LicenseLoader.isLicenseError()) {
            System.err.println(LicenseLoader.getErrorMessage());
            System.exit(1);
        }
    }
}
