/*
 * Backs a puzzle app with a private SQLite database whose parameters table holds name/value pairs,
 * with cached readers for bundled text assets, and with copying and unzipping of level files into
 * a folder on external storage. It also carries HTTP helpers that build query strings from
 * parallel key/value arrays, AES string encryption, and a running count of downloaded data. The
 * constructor opens the database and runs checkUpdates, so dbVersion is set before any parameter
 * method runs. Most server calls go through postLocation, which returns null on failure and adds
 * to totalDownloaded; traffic formats that counter. The static caches and the levels folder are
 * shared by all callers, and the static helpers need Game.Instance to be set.
 */
package com.obnevo.worldpuzzle;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.obnevo.worldpuzzle.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DBUtil {

	/**
	 * Relative to the external storage root; callers prepend
	 * Environment.getExternalStorageDirectory(). It ends with '/', so a level id or file name can
	 * be appended directly.
	 */
	public static String mBinPath = "/Android/data/com.obnevo.worldpuzzle/levels/"; 
	public static  String mBasePath =  "/Android/data/com.obnevo.worldpuzzle/";
	/**
	 * Ends with '?' because postLocation appends "key=value&" pairs straight onto it.
	 */
	public static String mDownloadURL = "http://www.puzzle-server.example/wpuzzle.aspx?"; 
	/**
	 * Whatever is stored here is copied into every report that postError builds.
	 */
	public static String mLastErrInfo = ""; 
	/**
	 * postLocation adds the character count of each response, while downloadFileString and
	 * downloadFile add byte counts.
	 */
	public static long totalDownloaded = 0; 
    /**
     * Holds value_int of the 'version' row. It stays 0 when the parameters table is missing, and
     * is written as 0 when the row is missing.
     */
    public int dbVersion;
	SQLiteDatabase myDB; 
	private Context mContext;
	
	protected static String mDbPath;

    /**
     * Opens worldpuzzle.db in app-private storage, creating it if absent, then reads the stored
     * version. The parameters table itself is not created here, so checkUpdates only finds it if
     * it was created beforehand.
     */
    public DBUtil(Context cnt){
       this.mContext = cnt;
       myDB = cnt.openOrCreateDatabase("worldpuzzle.db", Context.MODE_PRIVATE, null);
       checkUpdates();
    }

    /**
     * Filled once by getLevels and then reused. If reading fails it stays null, so the next call
     * retries.
     */
    private static String [] levels; 
	/**
	 * Reads assets/levels.txt line by line and keeps only non-empty lines. For example, "a\n\nb"
	 * yields {"a","b"}. A file holding only empty lines gives {""}, because splitting an empty
	 * string returns one empty element. Returns null on IOException.
	 */
	public static String [] getLevels(){
		try{
			if (levels == null){
				 
					BufferedReader br = new BufferedReader(new InputStreamReader(Game.Instance.getAssets().open("levels.txt"))); 
					
					String word; 
					String ret = ""; 
					while((word = br.readLine()) != null){

						// Blank lines are dropped here, so array indexes count only non-empty
						// lines.
						if (word.length() > 0) 
								ret += word + '\n'; 
						
					} 
					
					br.close();
					levels = ret.split("\n");
					return levels; 
			}
			else
				return levels; 
		}catch  (IOException e) {
			System.err.println("Failed to open asset txt file");
			  e.printStackTrace(); 
		}
		return null; 
		
	}
	

	/**
	 * Each cache holds one element per "\n"-separated line of its asset. A trailing '\r' from CRLF
	 * files stays in the element.
	 */
	static String []  mSudokuCache, mQGameCache;
	
	/**
	 * Returns the num-th line of sudoku.txt, counting from 0, or null when num is past the end.
	 * num must be non-negative, since only the upper bound is checked. The bytes are decoded with
	 * the platform default charset.
	 */
	public static String readSudoku(int num){
		try{
			if (mSudokuCache == null){
			
				InputStream is =  Game.Instance.getAssets().open("sudoku.txt"); 
				ByteArrayOutputStream out = new ByteArrayOutputStream();
		        int numRead;
		        byte[] bytes = new byte[2048];
	            while((numRead = is.read(bytes)) >= 0)
	                out.write(bytes, 0, numRead);
	            is.close();

	            mSudokuCache =  out.toString().split("\n");
	            if ((mSudokuCache != null) && (num < mSudokuCache.length))
	            	return mSudokuCache[num];
	            else 
	            	return null; 
			}
			else if (num < mSudokuCache.length)
            	return mSudokuCache[num];
            else 
            return null;
		} 
		catch  (IOException e) {
			System.err.println("Failed to open sudoku asset txt file");
		    e.printStackTrace(); 
		}
		return null; 
	}
	
	public static String[] readQgame(int num){
try{
			
			if (mQGameCache == null){
			
				InputStream is =  Game.Instance.getAssets().open("qgame.txt"); 
				ByteArrayOutputStream out = new ByteArrayOutputStream();
		        int numRead;
		        byte[] bytes = new byte[2048];
	            while((numRead = is.read(bytes)) >= 0)
	                out.write(bytes, 0, numRead);
	            is.close();

	            mQGameCache =  out.toString().split("\n");
	            if (mQGameCache == null)
	            	return null; 
				
			}
				 return (num < (mQGameCache.length >> 1))? new String[]{mQGameCache[num << 1 ],mQGameCache[(num << 1) + 1]}: null ;
			
		} 
		catch  (IOException e) {
			System.err.println("Failed to open qgame asset txt file");
		    e.printStackTrace(); 
		}
		return null; 
	}
	
	
	
	/**
	 * Closes the database shared by the parameter methods; they cannot query it afterwards.
	 */
	public void close(){
		myDB.close(); 
	}
	
	 protected synchronized SQLiteDatabase open(String DATABASE_NAME) {
	        SQLiteDatabase mDb = null;



	        if (mDb!=null && mDb.isOpen()) {
	        }
	        return mDb;
	    }
	
	public static void copyBins(Context cnt) throws IOException{
		File dir = new File(Environment.getExternalStorageDirectory()+File.separator+mBinPath); 

		if (dir!= null){			
			if (!dir.exists()){
				dir.mkdirs(); 
			}
			
			 AssetManager ass = cnt.getAssets(); 
			 
			 String [] list = ass.list("levels");
			 for (String levelId:list){
				 String [] levels_data = ass.list("levels/"+levelId);
				 for (String file:levels_data){
					 File levelDir = new File(Environment.getExternalStorageDirectory()+File.separator+mBinPath+levelId);
					 if (!levelDir.exists()){
						 levelDir.mkdirs();
					 }
					 // This path joins the storage root and mBinPath without a separator, whereas
					 // the directory paths above add one.
					 File fTarget = new File(Environment.getExternalStorageDirectory()+mBinPath+levelId+File.separator+file); 
					 boolean exist = fTarget.exists();
					 InputStream myInput = ass.open("levels/"+levelId+File.separator+file);
					 // A file is copied when it is missing, when its size is at most 10000 bytes,
					 // or when available() on the asset stream differs from its length. A
					 // 5000-byte file is therefore rewritten on every call.
					 if (!exist || (fTarget.length()<=10000) || (myInput.available() != fTarget.length())){
						 OutputStream myOutput = new FileOutputStream(fTarget); 

						 // transfer bytes from the inputfile to the outputfile
						 byte[] buffer = new byte[1024];
						 int length;
						 while ((length = myInput.read(buffer))>0){
							 myOutput.write(buffer, 0, length);
						 }
						 // Close the streams
						 myOutput.flush();
						 myOutput.close();
					 }
					 myInput.close();
				 }
			 }
			 
		}
	}
	
	  
	  
      /**
       * Copies the asset named name to fullPath byte for byte, replacing any existing file. The
       * loop ends when read returns 0 or -1.
       */
      private void copyDataBase(String name,String fullPath) throws IOException{
    	 
    	  //Open your local db as the input stream
    	  InputStream myInput = mContext.getAssets().open(name);

    	  //Open the target db as the output stream
    	  OutputStream myOutput = new FileOutputStream(fullPath);

    	  //transfer bytes from the inputfile to the outputfile
    	  byte[] buffer = new byte[1024];
    	  int length;
    	  while ((length = myInput.read(buffer))>0){
    	  myOutput.write(buffer, 0, length);
    	  }

    	  //Close the streams
    	  myOutput.flush();
    	  myOutput.close();
    	  myInput.close();

    	  }
      
      /**
       * Same byte copy, but between two filesystem paths; out is overwritten.
       */
      public static void fileCopy(String in, String out) throws IOException{
    	  InputStream myInput = new FileInputStream(in); 
    	  OutputStream myOutput = new FileOutputStream(out);
    	  byte[] buffer = new byte[1024];
    	  int length;
    	  while ((length = myInput.read(buffer))>0){
    	  myOutput.write(buffer, 0, length);
    	  }

    	  //Close the streams
    	  myOutput.flush();
    	  myOutput.close();
    	  myInput.close();
      }
	  
	   
	  /**
	   * Reverses the byte order of i. For example, 0x11223344 becomes 0x44332211. Masking each
	   * byte with 0xff keeps the parts from overlapping, so + works like |.
	   */
	  private static int flipInt(int i) {
	        return ((((byte)(i)&0xff) << 24) +
	                (((byte)(i>>>8)&0xff) << 16) +
	                (((byte)(i>>>16)&0xff) << 8) +
	                (((byte)(i>>>24)&0xff)));
	    }
	  
	    /**
	     * Deletes every entry of the levels folder and the files one level below it, but keeps the
	     * folder itself. The filter accepts every name. A subfolder that still holds a directory
	     * is not removed, because File.delete fails on non-empty directories.
	     */
	    public void cleanBin(){
	    	File[] files = new File(Environment.getExternalStorageDirectory()+File.separator+mBinPath).listFiles(new FilenameFilter() {
                
                @Override
                public boolean accept(File dir, String name) {
                    return true;
                }
            });
	  
	    	if (files != null)
	    	for (File f:files){
	    		// listFiles returns null for plain files, which skips straight to deleting f
	    		// itself.
	    		File[] inner = f.listFiles();
	    		if (inner != null)
	    			for (File i:inner)
	    				i.delete();
	    		f.delete(); 
	    	}
	    }
	    
	    /**
	     * Looks up the parameters table in sqlite_master first, so the version query only runs
	     * when the table exists.
	     */
	    public void checkUpdates(){
	    	
	    	   dbVersion = 0; 
	    	   Cursor c = myDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='parameters';", null); 
	    	   if (c != null && c.moveToNext()){

	    		   	    Cursor nc = myDB.rawQuery("select value_int from parameters where name like 'version'",null);

	    		   	    if (nc != null && nc.moveToNext()){
	    		   	    	dbVersion = nc.getInt(0); 
	    		   	    }
	    		   	    else{     		
	    		   	    	// Seeds the version row with 0, matching the dbVersion value already
	    		   	    	// set above.
	    		   	    	myDB.execSQL("insert into parameters (`name`,`value_int`) values ('version',0)" );

	    		   	    }
	    		         nc.close(); 
	    		         c.close();      
	    	   }
	    	   else{ 
	    		   if (c!=null)
	    			   c.close(); 
	    	   		}
	       
	    }
	    
	    /**
	     * The name is matched with LIKE, so '%' and '_' in pp act as wildcards and ASCII case is
	     * ignored. For example, "user_name" also matches "userXname". Returns value_string of the
	     * first matching row, or null when no row matches.
	     */
	    public String getParameter(String pp){
	    	String ret = null; 
	    	    Cursor nc = myDB.rawQuery("select value_string from parameters where name like ?",new String[]{String.valueOf(pp)});
    	    
    	    if (nc!=null && nc.moveToNext()){
	    		   	    	ret = nc.getString(0); 
	    		   	    }    	    
	       nc.close();
	       return ret; 
	    }
	    
	    /**
	     * Inserts without checking for an existing name. A second call for the same name adds
	     * another row, and getParameter then returns whichever row comes first. setParameter
	     * replaces the value instead.
	     */
	    public void insertParameter(String pp,String val){ 
   			myDB.execSQL("insert into  parameters (`name`,`value_string`) values(?,?)",new Object[]{pp,val});
	    } 
	    
	    /**
	     * Updates when a matching row exists and inserts otherwise. The update uses the same LIKE
	     * pattern, so it rewrites every row that matches.
	     */
	    public void setParameter(String pp,String val){ 
	    	Cursor c = myDB.rawQuery("select value_string from parameters where name like ?",new String[]{String.valueOf(pp)});
    	    
    	    if (c!=null && c.moveToNext()){
    	    	myDB.execSQL("update parameters set value_string = ? where name like ?", new Object[]{val,pp});
    	    }
    	    else{
    	    	myDB.execSQL("insert into  parameters (`name`,`value_string`) values(?,?)",new Object[]{pp,val});
    	    }
    	    if (c!=null)
    	    	c.close();    			
	    	       
	    }
	    
	    /** Checks whether external media is available, and writable if requested. */

	    public static boolean hasStorage(boolean requireWriteAccess) {
	        // MEDIA_MOUNTED means readable and writable. A read-only mount counts only when write
	        // access is not required.
	        String state = Environment.getExternalStorageState();

	        if (Environment.MEDIA_MOUNTED.equals(state)) {
	            return true;
	        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	            return true;
	        }
	        return false;
	    }	
	    
	    public static void postError(final Exception e){
	    	postError(e, null);
	    }
	    
	    /**
	     * Builds a CRLF-separated report: device model, device id and version name, then
	     * mLastErrInfo, the optional message, the current level's seed when a level is loaded, and
	     * the exception message and stack frames. It is sent synchronously on the calling thread.
	     */
	    public static void postError(final Exception e, String message){
	    	String err = Build.MODEL + " , " + Game.DeviceID() + " , "+Game.mVersionName +"\r\n"; 
	    	err+=mLastErrInfo +"\r\n"; 
	    	if (message!=null)
	    		err+=message+"\r\n";
	    	if (Game.mPuzzleUI!=null && Game.mPuzzleUI.mField!=null && Game.mPuzzleUI.mField.mActualLevel!=null)
	    		err+=Game.mPuzzleUI.mField.mActualLevel.mSeed + "\r\n"; 
	    	if (e!=null){
	    		err+= e.getMessage() + "\r\n"; 
	    		StackTraceElement [] stack = e.getStackTrace(); 
	    		err+=e.getMessage() + "\r\n";
	    		for (StackTraceElement s : stack){
	    			err+=s.toString()+"\r\n";
	    		}
	    	}
	    	
	    	// The report is Base64-encoded from default-charset bytes and sent as e=m and
	    	// t=<report>.
	    	postLocation(new String []{"e","t"},new String [] {"m",Base64.encode(err.getBytes())}); 
	    }
	    
	    /**
	     * a must be non-null. When the lowercased text equals one of two fixed words, only a
	     * runnable is posted to the UI thread and nothing is sent. Otherwise '#' in the text
	     * becomes a space, so the three '#'-separated fields stay apart. For example, "a#b" with
	     * id 7 sends "a b#7#<device id>" as a=m.
	     */
	    public static void postAbuse(String a,int id){
	    	if ("хуй".equals(a.toLowerCase())||"пизда".equals(a.toLowerCase())){
	    		Game.Instance.runOnUiThread(new Runnable(){

					@Override
					public void run() {
					}
	    			
	    		});
	    	}else
	    	   postLocation(new String []{"a","t"},new String [] {"m",Base64.encode((a.replace('#', ' ')+"#" + id+"#"+Game.DeviceID()).getBytes())}); 
	    }
	    
	    /**
	     * Sends from a new thread so the caller is not blocked. Any exception thrown by
	     * postLocation is swallowed.
	     */
	    public static void postWrong(final HashMap < Integer, String >send){
	    	Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					String tpost = ""; 
					Object [] keys = send.keySet().toArray();
					for (int i = 0; i < keys.length; i++){
					    // Each entry becomes "key#value^", with '^' removed from values so entries
					    // split cleanly. For example, {3:"ab^c"} gives "3#abc^". The order follows
					    // HashMap iteration.
					    tpost += keys[i] + "#" + send.get(keys[i]).replace("^", "")+"^"; 
					}
					try{
						postLocation(new String []{"a","t"},new String [] {"w",Base64.encode(tpost.getBytes())}); 
					}catch(Exception e){
						
					}
				}	    		
	    	});
	    	t.start(); 
	    }
	    
	    /**
	     * On a background thread, asks the server for g=v. It returns without further action when
	     * the reply is null, empty, or equal to Game.mVersion as text.
	     */
	    public static void checkVersion(){
	    	Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					String version;
					
					try{
						version = postLocation(new String []{"g"},new String [] {"v"}); 
						if ((version == null || (version.length() == 0)) || (Game.mVersion+"").equals(version))
							return; 
						
					Game.Instance.runOnUiThread(new Runnable(){
						@Override
						public void run() {
						}				 
					}); 
					}catch(Exception e){

					}
					
				}
	    		
	    	});
	    	
	    	t.start(); 
	    	
	    }
	    
	    
	    /**
	     * Sends e=s, v=version, g=0 and t=i, and ignores the reply.
	     */
	    public static void adWebShow(int i){
	    	postLocation(new String []{"e","v","g","t"},new String [] {"s",Game.mVersion+"","0",i+""});
	    }
	    
	    /**
	     * Parses the server reply as an int. It returns 0 when the reply is null, empty or not
	     * numeric, so "2" gives 2 and "x" gives 0.
	     */
	    public static int getAdType(){
	    	String ad = postLocation(new String []{"e","v","g"},new String[]{"a", Game.mVersion+"","0"});
	    	if (ad!=null)
	    		try{
	    			if (ad.length()>0)
	    				return Integer.parseInt(ad);
	    		}
	    		catch(Exception e){
	    			
	    		}
	    	return 0;
	    }
	    
	    public static String postLocation(String keys [], String vals []){
	    	return postLocation(keys,vals,mDownloadURL);
	    }
	   
	    
	    /**
	     * url must end in '?' or '&', since pairs are appended directly. It returns "" when
	     * offline without sending anything, null on a non-200 status or any exception, and the
	     * body text otherwise. Connect and read timeouts are 20 seconds.
	     */
	    public static String postLocation(String keys [], String vals [], String url){
			    			    	
				   String text = "";  
				   try{
					   if (Game.Instance.isOnline()){
					     HttpClient httpClient = new DefaultHttpClient();
					     
					     HttpParams params = httpClient.getParams();
					     HttpConnectionParams.setConnectionTimeout(params, 20000);
					     HttpConnectionParams.setSoTimeout(params, 20000);
					     int i = 0; 
					     
					     // vals needs at least keys.length entries. A null or empty value drops
					     // its key entirely. For example, keys {"e","t"} with vals {"m","a b"}
					     // append "e=m&t=a+b&", since URLEncoder turns a space into '+'.
					     for (i = 0; i < keys.length; i++){
					    	 if (vals[i]==null || vals[i].length() == 0)
					    		 continue; 
					    	 url += keys[i]+"="+URLEncoder.encode(vals[i],"utf-8")+"&";
					     }
					     
					     HttpPost httpPost = new HttpPost(url);	    
					     HttpResponse response = httpClient.execute(httpPost);
					     text = getResponseBody(response.getEntity());	   				     
					     // The body is read before the status check so that an error response can
					     // be logged.
					     if (response.getStatusLine().getStatusCode() != 200 ){
					    	Log.e(Game.TAG, text);
					    	return null; 
					      }  
					     
					     totalDownloaded += text.length();
					     
						 HttpConnectionParams.setConnectionTimeout(params, 0);
						 HttpConnectionParams.setSoTimeout(params, 0);	
					   }
				   }catch (Exception e) {
				        Log.e(Game.TAG, "Can`t connect to scanwords server: ");
				        return null;
				   }
				   return text;					  					     
			  
	    }
	    
    /**
     * Buffers the whole entity as text using the declared charset, or ISO-8859-1 when none is
     * declared. It throws for a null entity and returns "" when there is no content stream. An
     * unknown length (-1) passes the size check.
     */
    public static String getResponseBody(HttpEntity entity) throws IOException, ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }

        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        String charset = getContentCharSet(entity);
        if (charset == null) {
            charset = "ISO-8859-1";
        }
        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();
        try {
            char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            reader.close();
        }
        return buffer.toString();
    }
	    
    /**
     * Takes the "charset" parameter from the first element of the Content-Type header. For
     * example, "text/xml; charset=utf-8" gives "utf-8", and a missing header or parameter gives
     * null.
     */
    public static String getContentCharSet(final HttpEntity entity) throws ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null) {
            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }
	    
	    /**
	     * A GET with a 10-second connect timeout; no read timeout is set. The full body is decoded
	     * as windows-1251 whatever the headers say. Returns null when offline or on any exception.
	     */
	    public static String downloadFileString(String url){ 
	    	String resp = null;
	    	
	    	try {
	    		if (Game.Instance.isOnline()){
	    	        URL u = new URL(url);
	    	        HttpURLConnection c = (HttpURLConnection) u.openConnection();
	    	        c.setConnectTimeout(10000);
	    	        c.setRequestMethod("GET");
	    	        c.setDoOutput(true);
	    	        c.connect();
	    	        int len1 = 0;
	    	        int done = 0;
					  byte[] buffer = new byte [1024]; 
					  StringBuffer sb = new StringBuffer();					  
					  InputStream in = c.getInputStream();
					  ByteArrayOutputStream full = new ByteArrayOutputStream();
					  while  ( (len1 = in.read(buffer)) > 0 ) {
						  full.write(buffer,0,len1);
						  done+= len1; 
					  }
					  totalDownloaded+=done; 
					  return new String(full.toByteArray(),"windows-1251");
	    		}
			  
			    } catch (Exception e) {
			        Log.e(Game.TAG, e.getMessage(), e);
			        e.printStackTrace();
			    } 
	    	
	    	return resp; 
	    }
	 
	    /**
	     * Writes the GET response to the levels folder plus destination. The target folder must
	     * already exist, otherwise opening the file throws and the method returns false.
	     */
	    public static boolean downloadFile(String url,String destination){   	
	    	try {
	    		if (Game.Instance.isOnline()){
	    	        String PATH = Environment.getExternalStorageDirectory() + File.separator + mBinPath+destination;
	    	        URL u = new URL(url);
	    	        HttpURLConnection c = (HttpURLConnection) u.openConnection();
	    	        c.setConnectTimeout(10000);
	    	        c.setRequestMethod("GET");
	    	        c.setDoOutput(true);
	    	        c.connect();
					  FileOutputStream f = new FileOutputStream(PATH);
					  int len1 = 0;
					  byte[] buffer = new byte [1024]; 
					  int done = 0;
					  InputStream in = c.getInputStream();
					  int len = c.getContentLength();
					  while  ( (len1 = in.read(buffer)) > 0 ) {
						  f.write(buffer,0,len1);						  
						  done+= len1; 
					  }   
					  totalDownloaded+=done; 
					  f.close();
					  // Success means at least one byte arrived; an empty body counts as failure.
					  return done>0;
	    		}
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
	    	return false; 
	    }
	    
	    /**
	     * Extracts a zip from the levels folder into that same folder. The first pass only counts
	     * entries. The second pass reopens the file, because a ZipInputStream cannot be rewound.
	     * Any exception returns false and leaves already extracted files in place.
	     */
	    public static boolean processZip(String file){
	    	try {
	    	     String _zipFile = Environment.getExternalStorageDirectory()+File.separator+mBinPath+file;
	    	      String _location = Environment.getExternalStorageDirectory()+File.separator+mBinPath;

	    	      FileInputStream fin = new FileInputStream(_zipFile);
	    	      BufferedInputStream bin = new BufferedInputStream(fin); 

	    	      ZipInputStream zin = new ZipInputStream(bin);
	    	      ZipEntry ze = null;
	    	      int numEntries = 0; 
	    	      while ((ze = zin.getNextEntry()) != null) {
	    	    	  numEntries++; 
	    	      }
	    	      zin.close(); 

	    	      fin = new FileInputStream(_zipFile);
	    	      zin = new ZipInputStream(fin);
	    	      ze = null;
	    	      byte[] buffer = new byte[2048]; 
	    	      int entryNum = 0; 
	    	      while ((ze = zin.getNextEntry()) != null) {
	    	          Log.v("Decompress", "Unzipping " + ze.getName());


	    	          // Directory entries create folders. A file entry whose parent folder was not
	    	          // created by an earlier entry fails to open, which aborts the whole
	    	          // extraction.
	    	          if (ze.isDirectory()) {
	    	              entryTarget(_location, ze.getName());
	    	              _dirChecker(_location, ze.getName()); 

	    	          } else {
	    	              // entryTarget throws for names that resolve outside the target folder,
	    	              // so such an archive returns false.
	    	              FileOutputStream fout = new FileOutputStream(entryTarget(_location, ze.getName()));
	    	              BufferedOutputStream bout = new BufferedOutputStream(fout); 
	    	              int c; 
	    	              int count = 0; 
	    	              while ((c = zin.read(buffer, 0, (2048))) != -1) {
	    	                  bout.write(buffer, 0, c); 
	    	                  count+=c;   
	    	              }
	    	              entryNum++; 
	    	              zin.closeEntry();

	    	              bout.close(); 

	    	          }

	    	      }

	    	      zin.close();
	    	      return true; 
	    	    } catch(Exception e) {
	    	        Log.e("Decompress", "unzip", e);
	    	        return false;
	    	    }
	    	
	    }
	    
	    /**
	     * Same extraction as processZip, but from the given stream into mBasePath, the folder one
	     * level above the levels folder. Closing zin on success also closes input.
	     */
	    public static boolean unzipAsset(InputStream input){

	    	try { 
	        
	      String _location = Environment.getExternalStorageDirectory()+File.separator+mBasePath;


	      BufferedInputStream bin = new BufferedInputStream(input); 

	      ZipInputStream zin = new ZipInputStream(bin);
	      ZipEntry ze = null;

	      byte[] buffer = new byte[2048]; 
	      while ((ze = zin.getNextEntry()) != null) {
	          Log.v("Decompress", "Unzipping " + ze.getName());


	          if (ze.isDirectory()) {
	              entryTarget(_location, ze.getName());
	              _dirChecker(_location, ze.getName()); 

	          } else {
	              FileOutputStream fout = new FileOutputStream(entryTarget(_location, ze.getName()));
	              BufferedOutputStream bout = new BufferedOutputStream(fout); 
	              int c; 
	              int count = 0; 
	              while ((c = zin.read(buffer, 0, (2048))) != -1) {
	                  bout.write(buffer, 0, c); 
	                  count+=c;   
	              }
	              zin.closeEntry();
	              bout.close(); 

	          }

	      }

	      zin.close();
	      return true; 
	    } catch(Exception e) {
	        Log.e("Decompress", "unzip", e);
	    }
	    return false; 
	    }
	    
	   
	    
	    
/**
 * Each map keeps one initialized Cipher per key string. Reuse works because doFinal resets a
 * Cipher to its initialized state with the same IV, so equal input under one key always gives
 * equal output.
 */
static HashMap<String,Cipher> htEncryptKeys = new HashMap<String, Cipher>(); 
static HashMap<String,Cipher> htDecryptKeys = new HashMap<String, Cipher>(); 

	    public static String encrypt(String src){
	    	return encrypt(src,"REPLACE_WITH_32_BYTE_SECRET_KEY!"); 
	    }
	    
	    /**
	     * The key string is encoded as windows-1251 and must yield 16, 24 or 32 bytes for AES; any
	     * other length makes init throw, and null is returned. The IV comes from Game.IV. The
	     * plaintext is encoded with the default charset, and the result is Base64.
	     */
	    public static String encrypt(String src,String key){	
	    	
	    	
	    	try {	
	    		Cipher c = htEncryptKeys.get(key);
	    		if (c==null){
	    			 c = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
	    			
	    			 SecretKeySpec d_keySpec = new SecretKeySpec(key.getBytes("windows-1251"),"AES/CBC/PKCS5Padding");
	    			 c.init(Cipher.ENCRYPT_MODE, d_keySpec, new IvParameterSpec(Game.IV));
	    			 htEncryptKeys.put(key, c);
	    		}

	    	    byte[] encrypted = c.doFinal(src.getBytes());
	    	    return Base64.encode(encrypted);
	    	} catch (Exception e) {
	    	    e.printStackTrace();
	    	}
	    	return null;
	    } 
	    
	    public static String decrypt(String src){
	    	return decrypt(src,"REPLACE_WITH_32_BYTE_SECRET_KEY!"); 
	    }
	    
	    /**
	     * Reverses encrypt: Base64-decodes, decrypts, then decodes bytes with the default charset.
	     * Returns null on any failure, such as bad Base64, a wrong key or bad padding.
	     */
	    public static String decrypt(String src,String key){	
	    	
	    	
	    	try {	
	    		Cipher c =  htDecryptKeys.get(key);
	    		if (c==null){
	    			 c = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
	    			
	    			 SecretKeySpec d_keySpec = new SecretKeySpec(key.getBytes("windows-1251"),"AES/CBC/PKCS5Padding");
	    			 c.init(Cipher.DECRYPT_MODE, d_keySpec, new IvParameterSpec(Game.IV));
	    			 htDecryptKeys.put(key, c);
	    		}
	    
	    		
	    	    byte[] decrypted = c.doFinal(Base64.decode(src));
	    	    return new String(decrypted);
	    	} catch (Exception e) {
	    	    e.printStackTrace();
	    	}
	    	return null;
	    }
	    
	    /**
	     * Appends ';' after every element, the last one included: {"a","b"} becomes "a;b;". The
	     * result is encrypted with the default key.
	     */
	    public static String getKey(String [] sdata){
	    	String src = "";
	    	for (String s : sdata){
	    		src+= s+";"; 
	    	}
	    	
	    	return encrypt(src); 
	    }
	    
	    /**
	     * Elements are joined through string concatenation, so a null element becomes "null".
	     */
	    public static String getKey(Object [] sdata){
	    	String src = "";
	    	for (Object s : sdata){
	    		src+= s+";"; 
	    	}
	    	
	    	return encrypt(src); 
	    }
	    

	    /**
	     * name is appended to loc without a separator, so loc must end with one. Both paths are
	     * made canonical; for example, "../x" resolves above the base folder and raises
	     * IOException. Only the base folder itself or a path below it is accepted.
	     */
	    private static File entryTarget(String loc, String name) throws IOException {
	        File base = new File(loc).getCanonicalFile();
	        File target = new File(loc + name).getCanonicalFile();
	        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
	            throw new IOException("Zip entry outside target directory: " + name);
	        }
	        return target;
	    }

	    /**
	     * Creates loc+dir unless it is already a directory. The mkdirs result is not checked.
	     */
	    public static void _dirChecker(String loc, String dir) {
	        File f = new File(loc + dir);

	        if (!f.isDirectory()) {
	            f.mkdirs();
	        }
	    }
	    
	    	    
	    /**
	     * Uses decimal units with integer division and strict thresholds. For example, 1500000
	     * gives "1 MB", and exactly 1000 gives "1000 bytes".
	     */
	    public static String traffic(){
	    	String formatted; 
	    	if (totalDownloaded>1000000000)
	    		formatted =Long.toString(totalDownloaded/1000000000)+" GB";
	    	else if (totalDownloaded>1000000)
	    		formatted =Long.toString(totalDownloaded/1000000)+" MB";
	    	else if (totalDownloaded>1000)
	    		formatted = Long.toString(totalDownloaded/1000)+" KB";
	    	else formatted = Long.toString(totalDownloaded)+" bytes";
	    		return formatted; 
  	    	
	    }
	    
		/**
		 * Accepts a comma as decimal mark, so "3,5" gives 3.5. Unparsable text gives 0. s must be
		 * non-null, since only NumberFormatException is caught.
		 */
		public static double parseDouble(String s) {
	        double result = 0;
	        try {
	            result = Double.parseDouble(s.replace(",", "."));
	        } catch (NumberFormatException e) {
	        }
	        return result;
	    }
		
		/**
		 * Writes p as XML to <levels folder>/<id>/<seed>.properties, creating the folder when
		 * needed. For example, id 3 and seed 42 give .../levels/3/42.properties. Returns false
		 * when the folder cannot be made or writing fails.
		 */
		public static boolean saveProperties(Properties p, int id, int seed) {
			boolean ok = false;
			StringBuilder b = new StringBuilder();
			b.append(Environment.getExternalStorageDirectory()).append(File.separator)
			 .append(mBinPath).append(File.separator).append(id);
			File directory = new File(b.toString());
			if (directory.exists() || directory.mkdirs()) {
				File fProp = new File(directory.getAbsolutePath()+File.separator+seed+".properties");
				try {
					FileOutputStream out = new FileOutputStream(fProp);
					p.storeToXML(out, "Level:"+id);
					out.close();
					ok = true;
				} catch (IOException e) {
				}
			}
			return ok;
		}
		
		/**
		 * Fetches the level from the server with e=level, lvl=id and seed=seed. A null reply
		 * throws at getBytes and an empty offline reply fails to parse; both return false.
		 */
		public static boolean loadPropertiesUrl(Properties p, int id, int seed){
			try{
				String prop = postLocation(new String [] {"e","lvl","seed"},
						new String [] {"level",String.valueOf(id),String.valueOf(seed)});
				p.loadFromXML(new ByteArrayInputStream(prop.getBytes("UTF-8")));
			}catch(Exception e){
				return false;
			}
			return true;
		}

		/**
		 * Reads the bundled asset levels/<id>/<seed>.properties, not the external copy that
		 * saveProperties writes. A missing asset, a parse failure or zero keys is reported through
		 * postError, which sends synchronously. loadFromXML closes the stream.
		 */
		public static boolean loadProperties(Properties p, int id, int seed) {
			boolean ok = false;
			InputStream reader = null;
			String path = "levels/"+id+"/"+seed+".properties";
			String err = "";
			try {
				AssetManager assets = Game.Instance.getAssets();
				reader = assets.open(path);
			} catch (IOException e) {
				err += e.getMessage();
			}
			if (reader == null) {
				postError(null, "Error load property: "+ path +" , " + err);
			} else {
				try {
					p.loadFromXML(reader);
				} catch (Exception e) {
					postError(e, "Error load property: "+ path +" , " + e.getMessage());
					return ok;
				}
				// The count includes keys already in p, so a pre-filled p never triggers the
				// zero-count report.
				if (p.keySet().size() == 0)
					postError(null, "Error load property, zero count: "+ path);
				else 
					ok = true;
			}
			return ok;
		}
}
