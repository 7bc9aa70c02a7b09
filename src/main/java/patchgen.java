/**
 * This class contains functions to patch the binary.
 * This class can be used to test kgfpmj functions by passing multiple patches. Mimics command line.
 */


class patchgen 
{
    /**
     * Runs once when the class loads, so the native library is in place before either native
     * method can be called. A link failure prints the error and exits with status 46; no other
     * exception is caught here.
     */
    static 
    {
        try 
        {
	    String os, home, libVer;
	    libVer = patchgenver.libver;
	    os = System.getProperty("os.name").toLowerCase();
            System.out.format("loading the appropriate library for %s\n", os);
            // Any lowercased OS name containing "win" takes this branch. The version suffix is
            // resolved through the platform library search path. Other systems load an absolute
            // path under the lib directory of the home environment variable.
            if (os.indexOf("win") >= 0) 
            {
                System.loadLibrary("orapatchgensh" + libVer);
                System.out.println("orapatchgensh" + libVer + ".dll loaded succesfully.\n");
            } 
            else 
            {
                home = System.getenv("ORACLE_HOME");
                System.load(home + "/lib/libpatchgensh" + libVer + ".so");
                System.out.println("patchgensh" + libVer + ".so loaded succesfully.\n");
            }
        } 
        catch (UnsatisfiedLinkError e) 
        {
            System.err.println(e);
            System.exit(46);
        }
    }

    /**
     * Both entry points take the two id lists and the verbose flag. main treats a return of 1 as
     * success and passes any other value on as the exit status.
     */
    private native int kgfpmjCommit(int[] piIds, int[] rbIds, boolean verbose);
    private native int kgfpmjRecover(int[] piIds, int[] rbIds, boolean verbose);


    public static void main(String[] args) 
    {
        String command, separator, piParam, rbParam, verboseFlag;
        int i, argCount,  verboseCount, k, h, returnVal;
        int pi[], rb[];
        boolean verbose;
	boolean noPiList, noRbList;
	// The native methods are instance methods, so an object is needed to call them.
	patchgen pt = new patchgen();
	argCount = args.length;
        if (argCount == 0 )
	{
	    System.out.println("Error001: Please provide arguments: 1.commit 2.recover ");
	    System.exit(40);
	}
	command = args[0].toUpperCase();
        piParam="-PI";
        rbParam="-RB";
        verboseFlag="-VERBOSE";
	if (!command.equals("COMMIT") && !command.equals("RECOVER"))
	{
	    System.out.println("Error007: Please provide arguments: 1.commit 2.recover ");
	    System.exit(45);
	}
	else
	{
	    separator="[,]";
	    verboseCount=0;
	    pi = new int[0];
	    rb = new int[0];
	    k=0;
	    h=0;
	    noPiList=true;
	    noRbList=true;
	    verbose=false;
	    if (argCount>1)
	    {
		// Only the first -verbose (in any case) is counted, so verboseCount is at most 1.
		for(i=1;i<argCount;i++)
		{
		    if(args[i].toUpperCase().equals(verboseFlag))
		    {
			verbose=true;
			verboseCount = 1;
			break;
		    }
		}
	    }

            // Beyond any -verbose, at least a command, a flag and a value are needed. For example,
            // "commit -pi 5" passes with 3-0=3, while "commit -verbose -pi" fails with 3-1=2.
            if(argCount-verboseCount<3)
	    {
	        System.out.println("Error002: Please provide comma seperated -pi and/or -rb list as input.");
	        System.exit(41);
	    }
	    // A flag with no following value, or an empty one, is skipped silently. A repeated flag
	    // replaces the earlier list.
	    for(i=1;i<argCount;i++)
	    {
		if(args[i].toUpperCase().equals(piParam))
		{	
		    if (i+1<argCount &&  (!args[i+1].isEmpty()) )
		    {
		        noPiList=false;
			// "12,34" gives {12,34}, but "12,,34" gives an empty element, which parseInt rejects,
			// so the run exits with 42.
			String[] inputStrArray = args[i+1].split(separator);
            		k=inputStrArray.length;
		        pi= new int[k];
			try
			{
			   for (h=0;h<k;h++)
		           {
			      pi[h]= Integer.parseInt(inputStrArray[h]);
                	      if(pi[h]<=0)
			      {
		         	System.err.print("Error003.1: Please provide patchids as positive integers\n");
				System.exit(42);
			      }
		           }	
                    	}
                    	catch (NumberFormatException e)
			{
			    System.err.print("Error003.2: Please provide patchids as positive integers only\n");
			    System.exit(42);
			}
		    }
		}
		else
		{
	            if((args[i].toUpperCase().equals(rbParam)))
		    {
			if (i+1<argCount && (!args[i+1].isEmpty()) )
			{
		            noRbList=false;
			    String[] inputStrArray = args[i+1].split(separator);
            		    h=inputStrArray.length;
			    rb= new int[h];
			    try
			    {
				for (k=0;k<h;k++)
		        	{
				    rb[k]= Integer.parseInt(inputStrArray[k]);
				    if(rb[k]<=0)
			    	    { 
			    		 System.err.print("Error004.1: Please provide patchids as positive integers\n");
					 System.exit(42);
		    		    }
		        	}
			    }
			    catch (NumberFormatException f)
			    {
			        System.err.print("Error004.2: Please provide patchids as positive integers only\n");
				// A non-numeric -rb entry exits with 43, while a non-positive one exits with 42.
				System.exit(43);
			    }
			}
		    }
		}
	    }
	    // An absent list is still passed to the native call as an empty array.
	    if (noRbList && noPiList)
	    {
		System.err.print("Error005 :COMMIT or RECOVER needs atleast -pi or -rblist ");
		System.exit(44);
	    }
	    if (command.equals("COMMIT"))
	    {
	        returnVal = pt.kgfpmjCommit(pi, rb, verbose);
		// Only 1 is mapped to exit status 0.
		if(returnVal==1)
		{
		    System.out.println("Note: Successfully commited, created .s file with apply and recover patches");
	    	    System.exit(0);
		}
		else
		{
		    System.exit(returnVal);
	    	}
	    }
	    else
	    {
		returnVal = pt.kgfpmjRecover(pi, rb, verbose);
	    	if(returnVal==1)
		{
		    System.out.println("Note: Successfully rolled back .s file");
	    	    System.exit(0);
		}
		else
		{
		    System.exit(returnVal);
	    	}
	    }
	}
    }
}
