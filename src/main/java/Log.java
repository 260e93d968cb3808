/**
 * Logs to the console and keeps the most recent messages.
 */


public final class Log {

	public static int verbosity=0;

	public static final int[][] palette={{0,0,0},{255,255,0},{0,255,255},{255,255,255}};//black,yellow,cyan,white
	
	public static int debugLevel=1;
	public static String[] recentLogs=new String[15];
	
	
	/**
	 * Always printed; kept only when level is at most verbosity, newest at index 0, oldest of
	 * fifteen dropped.
	 */
	public static void log(int level,String msg) {
		
		System.out.println(msg);
		 
		if(level<=verbosity) {
			 for(int i=13;i>=0;i--) {
				 recentLogs[i+1]=recentLogs[i];
			 }
			 recentLogs[0]=msg;
		}
		
	}
	
	
}
