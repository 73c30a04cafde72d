/*
 * Provides the shared base for an FTP applet: subclasses supply the user interface and connection
 * steps through the abstract methods, while this class reads applet parameters, sets up a SOCKS or
 * FTP proxy, checks a license key against the page's host, and offers platform helpers for drives,
 * images, documents, frames and Mac file types. Parameters come in through getParam, which treats
 * blank values as absent. The proxy and license results are kept in instance fields. The static
 * munge and demunge shift printable characters forward and backward by a passcode.
 */
package unlimited.ftp;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.ms.util.SystemVersionManager;

import glguerin.util.MacPlatform;

import unlimited.a.Transfer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class FtpApplet
	extends	Applet
	implements	FtpCallback, Observer
{
	/**
	 * Filled by checkLicense; ipAddress keeps its prior value if the host lookup fails, and domain
	 * is left unchanged when the host is a numeric address.
	 */
	String ipAddress = "";
	String domain		 = "";

	public abstract void		do__2(String i);
	public abstract void		showMessage(String title, String message);
	public abstract boolean	if_();
	public abstract boolean	case_();
	public abstract boolean	char_();
	public abstract boolean	do__3(String user, String pass);
	public abstract void		showBusy(String message);
	public abstract int			a(String command, String tabLabel);
	public abstract void		hideBusy();
	public abstract void		int_();
	public abstract void		byte_();
	public abstract void		setAppTitle(String title);
	public abstract int			getMode();
			public abstract void disconnect();
			public abstract void connect();
			public abstract void update(Observable o, Object arg);
	public abstract void    setTransfer(Transfer transfer);

	String charValue = "";
	
	/**
	 * Each character is added to the passcode character at the same index, modulo passcode length,
	 * and then folded into 33..126 while skipping codes 34 and 39. Sums of 32 or less wrap to the
	 * top, sums above 126 drop by 94, and a landing on either skipped code adds the passcode
	 * character again. For example, 'a' (97) plus 'u' (117) gives 214, which drops to 120, 'x'. An
	 * empty passcode returns the input unchanged.
	 */
	public static String munge(String original, String password)
	{
		if(password.equals("")) return original;
		
		char[] passchars = password.toCharArray();
		char[] chars			= original.toCharArray();
		
		for(int i = 0; i < chars.length; i++)
		{
			int c = chars[i] + passchars[i % passchars.length ];
			while((c <= 32) || (c > 126) || (c == 34) || (c == 39))
			{
				if(c <= 32) c = 126 - Math.abs(32 - c);
				else if(c > 126) c = c - 94;
				else c += passchars[i % passchars.length ];
			}
			
			chars[i] = (char) c;
		}
		
		return(new String(chars));
	}
	
	/**
	 * Mirrors munge by subtracting instead, with the same folding. For example, 'x' (120) minus
	 * 'u' (117) gives 3, which becomes 126 - 29 = 97, 'a', recovering the munge example.
	 */
	public static String demunge(String cyph, String password)
	{
		if(password.equals("")) return cyph;
				
		char[] passchars = password.toCharArray();
		char[] chars			= cyph.toCharArray();
		
		for(int i = 0; i < chars.length; i++)
		{
			int c = chars[i] - passchars[i % passchars.length];
			while((c <= 32) || (c > 126) || (c == 34) || (c == 39))
			{
				if(c <= 32) c = 126 - Math.abs(32 - c);
				else if(c > 126) c = c - 94;
				else c -= passchars[i % passchars.length];
			}
			
			chars[i] = (char) c;
		}
		
		return(new String(chars));
	}

	Hashtable	table = new Hashtable();
	Properties	properties = new Properties();
	
	/**
	 * Lowest Microsoft VM BuildIncrement accepted by showIeWarning.
	 */
	int			minVmBuild = 3193;
	
	/**
	 * When the autodetectproxy parameter is "true", JVM properties are read instead of applet
	 * parameters. Otherwise SOCKS wins over FTP when both flags are set, and host and port must
	 * both be given. Putting socksProxyHost and socksProxyPort into the system properties makes
	 * the standard socket implementation route through SOCKS. The FTP proxy is only recorded in
	 * ftpHost and ftpPort.
	 */
	public void configureProxy()
	{

		if (getParam("autodetectproxy", "false").equals("true"))
			autoDetect = true;
		else
			autoDetect = false;
			
		if (autoDetect)
		{
			autoDetectProxy();
		}		
		else
		{
			if (getParam("socksproxy","false").equals("true"))
				socksProxy = true;
			else
				socksProxy = false;

				
			if (getParam("ftpproxy", "false").equals("true"))
				ftpProxy = true;
			else
				ftpProxy = false;
		
			if (socksProxy)
			{
				socksHost = getParam("socksProxyHost", null);	
				socksPort = getParam("socksProxyPort", null);	
				
				if (socksHost != null && socksPort != null)
				{
			    
			    System.getProperties().put("socksProxyHost", socksHost);
			    System.getProperties().put("socksProxyPort", socksPort);
			    System.getProperties().put("proxySet", "true");
			    
					System.out.println("Using SOCKS4 proxy");
	  			System.out.println ("socksProxyHost: " + socksHost);
	  			System.out.println ("socksProxyPort: " + socksPort);
	  		}
	  		else
				System.out.println("You must enter the SOCKS proxy server and port");
			}
			else if (ftpProxy)
			{
				ftpHost = getParam("ftpProxyHost", null);	
				ftpPort = getParam("ftpProxyPort", null);	
				
				if (ftpHost != null && ftpPort != null)
				{
			    
					System.out.println("Using FTP proxy");
		  			System.out.println("ftpProxyHost: " + ftpHost);
		  			System.out.println ("ftpProxyPort: " + ftpPort);
				}
				else
					System.out.println("You must enter the FTP proxy server and port");
			}
		}
	}
	
	/**
	 * Uses the same precedence as configureProxy: a complete SOCKS host and port pair beats an FTP
	 * pair, and a half-filled pair is ignored.
	 */
	public void autoDetectProxy()
	{	
		System.out.println ("Auto-detecting proxy settings...");
		socksHost = System.getProperties().getProperty("socksProxyHost");
		socksPort = System.getProperties().getProperty("socksProxyPort");	
		ftpHost = System.getProperties().getProperty("ftpProxyHost");
		ftpPort = System.getProperties().getProperty("ftpProxyPort");	
		if (socksHost != null && socksPort != null)
		{
			System.out.println ("Detected SOCKS4 proxy");
			System.out.println ("socksProxyHost: " + socksHost);
			System.out.println ("socksProxyPort: " + socksPort);
			socksProxy = true;
			System.getProperties().put("proxySet", "true");
		}
		else if (ftpHost != null && ftpPort != null)
		{
			System.out.println ("Detected FTP proxy");
			System.out.println ("ftpProxyHost: " + ftpHost);
			System.out.println ("ftpProxyPort: " + ftpPort);
			ftpProxy = true;
		}
		else
			System.out.println ("No proxy settings detected.");
	}
	
	/**
	 * Set by configureProxy or autoDetectProxy to record which proxy, if any, was chosen and where
	 * it is.
	 */
	boolean			autoDetect = false;
	boolean			socksProxy = false;
	boolean			ftpProxy = false;
	String			socksHost = null;
	String			socksPort = null;	
	String			ftpHost = null;
	String			ftpPort = null;
	
	/**
	 * Prints a sample host and address, their munged forms, and the demunged results, so the round
	 * trip can be checked by eye.
	 */
	public static void mungeDemo(String args[])
	{
		String original	= "localhost";
		String password = "user@mail.example";
		String passcode	= "unlimitedftp";
		
		System.out.println("Original: " + original + "/" + password);
		String cyph1 = FtpApplet.munge(original, passcode);
		String cyph2 = FtpApplet.munge(password, passcode);
		System.out.println("Munged: " + cyph1 + "/" + cyph2);
		
		System.out.println("Demunged: " + FtpApplet.demunge(cyph1, passcode) + "/" + FtpApplet.demunge(cyph2, passcode));
	}
	
	
	/**
	 * These vendor tests are case-sensitive substring matches on java.vendor.
	 */
	public boolean isApple()
	{
		return (System.getProperty("java.vendor").indexOf("Apple") == -1)?false:true;
	}
	
	public boolean isSun()
	{
		return (System.getProperty("java.vendor").indexOf("Sun") == -1)?false:true;
	}
	
	public boolean isNetscape()
	{
		return (System.getProperty("java.vendor").indexOf("Netscape") == -1)?false:true;
	}

	public boolean isMicrosoft()
	{
		return (System.getProperty("java.vendor").indexOf("Microsoft") == -1)?false:true;
	}
	
	public void showIeWarning()
	{
		// getBuildIncrement returns "0" on any VM without the Microsoft version class, so such VMs
		// also fall below minVmBuild. With the default empty document name, showDocumentIn returns
		// false and opens nothing.
		String doc = getParam("errIEWinVM","");
		if(Integer.parseInt(getBuildIncrement()) < minVmBuild) showDocumentIn(doc,"_blank");
	}
	
	/**
	 * Derives a domain from the codebase host and hashes IP+mfgID and domain+mfgID into two
	 * expected keys. It then tests the KEY parameter, followed by KEY1, KEY2 and so on, and
	 * returns true at the first key that matches and has not expired.
	 */
	boolean checkLicense(String mfgID)
	{
		String codeBase = getCodeBase().getHost();		
		
		try{ ipAddress = InetAddress.getByName(codeBase).getHostAddress(); }
		catch (Exception e){}
		
    StringTokenizer domainName = new StringTokenizer(codeBase, ".");

    if (domainName.countTokens() >= 2)
    {
      String token1 = "";
      String token2 = "";
      String token3 = "";

	    // Slides a three-label window so token1..token3 end as the last three labels. For
	    // "ftp.example.co.uk" that gives example, co, uk; the domain becomes "co.uk" and, because
	    // token2 is "co", then "example.co.uk".
	    while(domainName.hasMoreTokens())
	    {
	    	token1 = token2;
	    	token2 = token3;
	      token3 = domainName.nextToken();
	    }
	 	
      try
      {
	      // A numeric last label means the host is a dotted IP address, so domain is not set and
	      // only the IP key can match.
	      Integer.parseInt(token3);
			}
      catch (Exception e)
      {
      	domain = token2 + "." + token3;
     		if (token2.equals("edu") || token2.equals("com") || token2.equals("co") || token2.equals("net"))
					domain = token1 + "." + domain;
      }
    }
    else{
      // Single-label hosts such as "localhost" are used whole.
      domain = codeBase;
    }
    
    
    System.out.println("Running on domain: " + domain);
    System.out.println("Running on IP: " + ipAddress);
    
    unlimited.util.c hasher = new unlimited.util.c();
    byte[] hash	= new byte[16];
    
    // calculate IP key
    hasher.if__2(ipAddress.getBytes(), 0 , ipAddress.length());
    hasher.if__2(mfgID.getBytes(), 0, mfgID.length());
    String ipKey = unlimited.util.c.if_(hasher.a());
    
    hasher = new unlimited.util.c();
    hash	 = new byte[16];
    
    // calculate domain key
    hasher.if__2(domain.getBytes(), 0 , domain.length());
    hasher.if__2(mfgID.getBytes(), 0, mfgID.length());
    String userKey = unlimited.util.c.if_(hasher.a());
    
    // Current time, compared against each key's expiry instant.
    Calendar cal = Calendar.getInstance();
    
    // 32-char keys are the bare hash; 38-char keys wrap the hash halves with an encoded expiry date
    String userKeyParameter = getParam("KEY", "");
    if(userKeyParameter.length() == 32){
      if(userKeyParameter.compareTo(ipKey) == 0) return true;
      if  (userKeyParameter.compareTo(userKey) == 0) return true;
    }
    else if(userKeyParameter.length() == 38){
      // The decoded 38 characters hold two-character hex date fields around the two 16-character
      // key halves, in the order day, half one, year, half two, month.
      String decodedKey = unlimited.util.d.a(userKeyParameter);
      String DD = decodedKey.substring(0, 2);
      String prt1 = decodedKey.substring(2,18);
      String YY = decodedKey.substring(18,20);
      String prt2 = decodedKey.substring(20,36);
      String MM = decodedKey.substring(36,38);
      
      // Each field is its hex value divided by 8; "50" gives 80 / 8 = 10. Month subtracts 1
      // because Calendar months are zero-based, and the year is an offset from 2000.
      int Day = Integer.parseInt(DD, 16) / 8;
      int Month =  Integer.parseInt(MM, 16) / 8 - 1;
      int Year = Integer.parseInt(YY, 16) / 8 + 2000;
      
      Calendar dateCal = Calendar.getInstance();
      // The Calendar fields 5, 2, 1, 11, 12 and 13 are DAY_OF_MONTH, MONTH, YEAR, HOUR_OF_DAY,
      // MINUTE and SECOND, so the key stays valid through 23:59:59 of its expiry day.
      dateCal.set(5, Day);
      dateCal.set(2, Month);
      dateCal.set(1, Year);
      dateCal.set(11, 23);
      dateCal.set(12, 59);
      dateCal.set(13, 59);
      
      String thisKey = prt1 + prt2;
      if(((ipKey.compareTo(thisKey) == 0) || (userKey.compareTo(thisKey) == 0))){
        if(cal.getTime().getTime() < dateCal.getTime().getTime()){
          // Field 6 is DAY_OF_YEAR, so the remaining days are a day-of-year difference. The
          // renewal notice is printed only for 1 to 30 days.
          int days = dateCal.get(6) - cal.get(6);
          if((days <= 30) && (days >= 1))	System.out.println("The key \"" + userKeyParameter + "\" will expire in " + days + " days.  Please contact support@vendor.example to renew your key.");
          System.out.println("Key: " + userKeyParameter + " valid");
          return true;
        }else{
          System.out.println("Key: " + userKeyParameter + " not valid past " + dateCal.getTime() + ".");
        }
      }else{
        System.out.println("Key: " + userKeyParameter + " not valid for your domain or IP");
      }
    }
    
    // Numbered keys are tried in order until getParameter returns null, so a gap in the numbering
    // ends the search.
    for(int k = 1 ; (null != (userKeyParameter = getParameter("KEY" + k))); k++)
    {
      if(userKeyParameter.length() == 32){
  if(userKeyParameter.compareTo(ipKey) == 0) return true;
  if  (userKeyParameter.compareTo(userKey) == 0) return true;
      }
      else if(userKeyParameter.length() == 38){
  String decodedKey = unlimited.util.d.a(userKeyParameter);
  String DD = decodedKey.substring(0, 2);
  String prt1 = decodedKey.substring(2,18);
  String YY = decodedKey.substring(18,20);
  String prt2 = decodedKey.substring(20,36);
  String MM = decodedKey.substring(36,38);
  
  int Day = Integer.parseInt(DD, 16) / 8;
  int Month =  Integer.parseInt(MM, 16) / 8 - 1;
  int Year = Integer.parseInt(YY, 16) / 8 + 2000;
  
  // Unlike the unnumbered KEY, an out-of-range date field here ends the whole check with false
  // instead of moving on to the next numbered key.
  if(Day > 31) return false;
  if(Month > 11) return false;
  if(Year > 2030) return false;
  
  Calendar dateCal = Calendar.getInstance();
  dateCal.set(5, Day);
  dateCal.set(2, Month);
  dateCal.set(1, Year);
  dateCal.set(11, 23);
  dateCal.set(12, 59);
  dateCal.set(13, 59);
  
  String thisKey = prt1 + prt2;
  if(((ipKey.compareTo(thisKey) == 0) || (userKey.compareTo(thisKey) == 0))){
    if(cal.getTime().getTime() < dateCal.getTime().getTime()){
      int days = dateCal.get(6) - cal.get(6);
      if((days <= 30) && (days >= 1)) System.out.println("The key \"" + userKeyParameter + "\" will expire in " + days + " days.  Please contact support@vendor.example to renew your key.");
      System.out.println("Key" + k + ": " + userKeyParameter + " valid");
      return true;
    }else{
      System.out.println("Key" + k + ": " + userKeyParameter + " not valid past " + dateCal.getTime() + ".");
    }
  }else{
    System.out.println("Key" + k + ": " + userKeyParameter + " not valid for your domain or IP");
  }
      }
    }
    
    // Reached when no key matched or every matching key had expired.
    System.out.println("Invalid license key or no key present.  Contact this site's administrator.");
    return false;
	}
	
	String remoteDir;
	String user;
	String password;
	int	port;
	String server;
	String localDir;
	
	boolean passive;

	public boolean showDocument(String target)
	{
		return showDocumentIn(target, "_self");
	}

	/**
	 * Returns false for an empty target or when URL building or the context call throws. Targets
	 * without an http or https scheme are appended to the codebase string, so "help.html" resolves
	 * beside the applet.
	 */
	public boolean showDocumentIn(String target, String window)
	{
		if (target.equals(""))
			return false;

	  	try
		{
	  		if(!target.startsWith("http://") && !target.startsWith("https://")) target = getCodeBase().toString() + target;
	   		getAppletContext().showDocument(new URL(target), window);
	   	}
	   	catch(Exception e)
	   	{
	   		return false;
	   	}
		return true;
	}

	public boolean hasUserHome()
	{
		// Reading a system property can throw a security exception under applet restrictions; any
		// exception here is reported as no home directory.
		try
		{
			System.getProperty("user.home");
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Sun VMs use File.listRoots. Other VMs probe B:\ through Z:\ with File.exists, and A:\ is
	 * listed unconditionally so that probing does not touch it.
	 */
	public String[] listDrives()
	{
		Vector results = new Vector();

		if(isSun())
		{
			File[] roots = File.listRoots();
			for (int x = 0; x < roots.length; x++)
				results.addElement(roots[x].toString());
		}
		else
		{
			String[] rootsUgly = { "A:\\", "B:\\", "C:\\", "D:\\", "E:\\", "F:\\", "G:\\", "H:\\", "I:\\", "J:\\", "K:\\", "L:\\", "M:\\", "N:\\", "O:\\", "P:\\", "Q:\\", "R:\\", "S:\\", "T:\\", "U:\\", "V:\\", "W:\\", "X:\\", "Y:\\", "Z:\\" };
			results.addElement(rootsUgly[0]);	//always have A:\
			for(int i = 1; i < rootsUgly.length; i++)
			{
				File testFile = new File(rootsUgly[i]);
				if(testFile.exists()) results.addElement(rootsUgly[i]);
			}
		}
		String [] finalResult = new String[results.size()];
		results.copyInto(finalResult);
		return finalResult;
	}

	public AppletContext getContext(){
		return getAppletContext();
	}
	
	/**
	 * Reads the resource into memory in 1 KB blocks and decodes it with the toolkit; if that
	 * throws, it falls back to loading the file from the codebase. The MediaTracker wait blocks
	 * until the image is loaded so callers get a ready image, and an interrupt simply ends the
	 * wait early.
	 */
	public Image loadImage(String file)
	{
		Image i = null;
		try
		{
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(file));
			ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();
			byte[] block = new byte[1024];
			for (int n = dis.read(block); n > 0; n = dis.read(block))
				imageBuffer.write(block, 0, n);
			dis.close();
			i = Toolkit.getDefaultToolkit().createImage(imageBuffer.toByteArray());
		}
		catch (Exception e)
		{
			i = getImage(getCodeBase(), file);
		}
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(i, 0);
		try
		{
			mt.waitForID(0);
		}catch (InterruptedException ie){}
		return i;
	}

	String getParam(String key, String val)
	{
		// Returns the default when the parameter is missing or an empty string.
		return (null == getParameter(key) || getParameter(key).compareTo("") == 0)?val:getParameter(key);
	}
	
	public Properties getProperties()
	{
		return properties;
	}
	
	/**
	 * Expects "r,g,b", such as "255,128,0". Fewer than three tokens, non-numeric parts or
	 * components outside 0..255 make this throw.
	 */
	Color parseColor(String value)
	{
		Color col = null;
		StringTokenizer get	= new StringTokenizer(value, ",");
		int r = Integer.parseInt(get.nextToken());
		int g = Integer.parseInt(get.nextToken());
		int b = Integer.parseInt(get.nextToken());
		col = new Color(r,g,b);
		return col;
	}
	
	/**
	 * Any Throwable, including the class being absent on non-Microsoft VMs, yields "0".
	 */
	public String getBuildIncrement(){	
		String BuildIncrement;
		try{
			System.out.println("Loaded Microsoft VM detector");
			Class.forName("com.ms.util.SystemVersionManager");
			SystemVersionManager sysManager = SystemVersionManager.getVMVersion();
			BuildIncrement = sysManager.getProperty("BuildIncrement");
		}
		catch (Throwable e){	
			BuildIncrement = "0";	
		}
		return(BuildIncrement);
	}
	
	/**
	 * Sets the Mac OS type and creator codes that MRJ applies to files created afterwards.
	 */
	public static void setMacFileTypes(int type, int creator)
	{
		MRJFileUtils.setDefaultFileType ( new MRJOSType(type) ) ;
		MRJFileUtils.setDefaultFileCreator ( new MRJOSType(creator) ) ;
	}
	
	/**
	 * A null key or a missing property makes getProperty or Class.forName throw
	 * NullPointerException, an empty key throws IllegalArgumentException, and an unloadable class
	 * throws ClassNotFoundException. Each case falls back to the JDirect table entry and then to
	 * the generic forker.
	 */
	public static String getForkerClass (String forkerKey)
	{
	  String forkerClassName = null;
	  
	  try
	    {
	      forkerClassName = System.getProperty (forkerKey);
	      
	      Class.forName (forkerClassName);
	    }
	    catch (NullPointerException e)
	    {
	      forkerClassName = jdirectForkers[MacPlatform.getJDirectVersion()];
		  
	      if (forkerClassName == null)
	        forkerClassName = "glguerin.mac.io.imp.generic.GenericForker";
	    }
	    catch (IllegalArgumentException e)
	    {
	      forkerClassName = jdirectForkers[MacPlatform.getJDirectVersion()];
		  
	      if (forkerClassName == null)
	        forkerClassName = "glguerin.mac.io.imp.generic.GenericForker";
	    }
	    catch (ClassNotFoundException e)
	    {
	      forkerClassName = jdirectForkers[MacPlatform.getJDirectVersion()];
		  
	      if (forkerClassName == null)
	        forkerClassName = "glguerin.mac.io.imp.generic.GenericForker";
	    }
	    
	  return forkerClassName;
	}
	
	/**
	 * Indexed by MacPlatform.getJDirectVersion(); entry 0 is null, which sends getForkerClass to
	 * the generic forker.
	 */
	public static String[] jdirectForkers =
	{
	  null,// JDIRECT_ERROR
	  "glguerin.mac.io.imp.macos.JD1.JD1Forker",// JDIRECT_1
	  "glguerin.mac.io.imp.macos.JD2.JD2Forker"// JDIRECT_2
	};
  
  /**
   * Walks up the parent chain to the first enclosing Frame, returning null when the applet has no
   * Frame ancestor.
   */
  public Frame getFrame()
  {
    Object container = getParent();
 
   	while(container != null){
		 if(!(container instanceof Frame)) container = ((Component)container).getParent();
		 else break;
		}
		return (Frame) container;
  }
}
