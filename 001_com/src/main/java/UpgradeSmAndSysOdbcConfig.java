/*
 * Command-line entry point for upgrading the SM configuration: it reads ten positional arguments,
 * parses the subscriber count as an int and the validate-only flag as a boolean, and passes them
 * all to UpgradeSMConfiguration.upgradeMain. The process exits with 0 only when that call returns
 * the string SUCCESS. Any other returned string is printed and the exit code is 1, as it is for
 * too few arguments, a non-numeric count or any thrown Throwable.
 */
import com.lorsaza.management.tools.upgrade.UpgradeSMConfiguration;

public class UpgradeSmAndSysOdbcConfig {

	@Override
	public String toString() {
		return super.toString();
	}
	public static void main(String[] args){
		String rootDir,smOldMajor,smOldMinor,smNewMajor,smNewMinor,odbcPath,installShPath,smShPath;
		int subsNum;
		boolean validateOnly;

		try{
			if (args==null || args.length < 10) {
				System.out.println("Insufficient arguments number. " +
						"Usage: <~lorsaza/root path> <SM old major version> <SM old minor version> <SM new major version> " +
						" <SM new minor version> <odbc.sys.ini path> <currentSubNum> <install-def.sh path> <verify only> <sm.sh path>"+args.length);
				System.exit(1);
			}
				
			rootDir = args[0];
			smOldMajor = args[1];
			smOldMinor= args[2];
			smNewMajor= args[3];
			smNewMinor= args[4];
			odbcPath= args[5];
			subsNum=-1;
			try{
				subsNum= Integer.parseInt(args[6]);
				}
			catch(NumberFormatException ex){
				System.out.println("Subs num argument must be a number");
				System.exit(1);
			}
			
			installShPath= args[7];
			// Boolean.valueOf gives true only for the text true, in any case; any other text means
			// false.
			validateOnly= Boolean.valueOf(args[8]);
			smShPath= args[9];
			
			String res=UpgradeSMConfiguration.upgradeMain(rootDir, smOldMajor, smOldMinor, smNewMajor, smNewMinor, odbcPath, subsNum, validateOnly, installShPath, smShPath);
			if(res.equals("SUCCESS"))
				System.exit(0);
			System.out.println(res);
			System.exit(1);
			}
		catch(Throwable t){
			System.out.println("Unexpected error occured" +
					" during SM configuration upgrade: "+t);
			System.exit(1);		
			}
		}		
	}
