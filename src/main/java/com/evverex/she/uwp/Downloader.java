/*
 * Blocking HTTP helpers. rpc posts compressed JSON and returns the response text, and generateJson
 * builds a device-description request for it. get downloads a URL into memory or a file,
 * getAndSave streams a URL into a freshly recreated file, and checkConnection probes reachability.
 * No method throws: failure comes back as null or false. handleError reads the start of the
 * server's error body for logging.
 */
package com.evverex.she.uwp;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Downloader
{
	/**
	 * Any exception while building the request, or a null result from rpc, makes this return null.
	 */
	public static String generateJson(Activity act, String server)
	{
		String result=null;
		try
		{
			JSONObject obj = new JSONObject();
			Date now = new Date();
			Random random = new Random( now.getTime() );
			// The generator is seeded with the current time, and nextInt(9) yields 0 to 8, so "sv"
			// is one of "s0" to "s8".
			int _server = random.nextInt(9);
			obj.put("sv", "s" + _server );
			obj.put("buy", new JSONArray());
			
			obj.put("app", act.getPackageName());		

			JSONObject tmp = new JSONObject();     
			WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			tmp.put("scale","1");
			// The default display's size is sent as decimal strings, alongside a fixed scale of
			// "1".
			tmp.put("width", "" + display.getWidth() );
			tmp.put("height", "" + display.getHeight() );
			obj.put("screen", tmp );
			
			obj.put("xs", "1");
			obj.put("v", "1");
			obj.put("mo", Build.MODEL );
			obj.put("so", Build.VERSION.RELEASE );
			obj.put("default", "1");
			obj.put("av", "1");
			obj.put("dba", "" );
			obj.put("uid", Library.uniqueIdentifierForInstall() );
			obj.put("ll", "en" );	 
			obj.put("local_id", new JSONArray() );
			obj.put("tabs", "" );					
			obj.put("msgs", new JSONArray() );

			String requestString = obj.toString();
			result = rpc( server , requestString );				
		}
		catch(Exception e){}	
		
		return (result);
	}
	
	/**
	 * The request body is Library.compressData of the UTF bytes. The "deflate" Accept-Encoding
	 * lets the server compress its reply, and the reply is decompressed only when Content-Encoding
	 * is exactly "deflate".
	 */
	public static String rpc(String server, String data )
	{
		byte []compressedData = Library.compressData( data.getBytes() );
		String received_result = null;
		InputStream is;
		OutputStream outputStream;
		try
		{
			HttpURLConnection tmp = (HttpURLConnection) new URL(server).openConnection();
			tmp.setDoOutput(true);
			tmp.setDoInput(true);
			tmp.addRequestProperty( "Accept-Encoding", "deflate" );
			tmp.setConnectTimeout(15000);
			tmp.setRequestProperty("Content-Type","application/json");

			// Write
			outputStream = tmp.getOutputStream() ;
			outputStream.write( compressedData );		

			// Read
			is = tmp.getInputStream();
			String contentEncoding = tmp.getContentEncoding();
			byte []tmp_buffer = new byte[ 100000];
			byte []receivedData = null;
			// Each read grows the array by copying the bytes collected so far plus the new chunk.
			// For example, reads of 100000 and then 500 bytes leave a 100500-byte array.
			int pl = 0;
			while( true )
			{
				int count = is.read(tmp_buffer);
				// A read of 0 is treated like end of stream.
				if( count <= 0 )
					break;
				byte []newBuffer = new byte[ pl + count ];
				if( pl ==  0 )
					System.arraycopy(tmp_buffer, 0, newBuffer, 0, count );
				else
				{
					System.arraycopy( receivedData, 0, newBuffer, 0, pl);
					System.arraycopy( tmp_buffer, 0, newBuffer, pl , count );
				}
				receivedData = newBuffer;
				pl = receivedData.length;
			}		
			

			// If the body was empty, receivedData is still null, the String constructor throws,
			// and the catch returns null.
			if( contentEncoding == null )
				received_result = new String( receivedData);
			else if( contentEncoding.compareTo("deflate") == 0 )
				received_result = new String( Library.decompressData( receivedData) );
			else
				received_result = new String( receivedData );
			
			is.close();
			outputStream.close();
		}
		catch( Exception e)
		{
			received_result = null;
		}
		return ( received_result );
	}


	/**
	 * With pathToSave null, the body comes back as a byte array. Otherwise the body is written to
	 * that file, and a one-space array serves as a non-null success marker. Any failure logs the
	 * error body and returns null, including a path with no parent directory.
	 */
	public static byte[] get(String destination, String pathToSave)
	{
		HttpURLConnection urlConnection = null;
		try 
		{
			urlConnection = (HttpURLConnection) new URL(destination).openConnection();
			urlConnection.setConnectTimeout(15000);
			urlConnection.setDoInput(true);
			InputStream in = urlConnection.getInputStream();
			OutputStream out = null;
			
			if (pathToSave != null )
			{
				File file = new File(pathToSave);
				file.getParentFile().mkdirs();
				file.createNewFile();
				out = new FileOutputStream(file);
			}
			else
				out = new ByteArrayOutputStream( 100000);

			BufferedInputStream inputB = new BufferedInputStream(in, 10000);
			BufferedOutputStream byteAOSB = new BufferedOutputStream(out, 100000);

			byte[] data = new byte[16384];
			while (true) 
			{
				int nRead = inputB.read(data, 0, data.length);
				if (nRead == -1) 
					break;
				byteAOSB.write(data, 0, nRead);
			}
			// Both the buffered wrapper and the underlying stream are flushed before closing, so
			// toByteArray sees every byte.
			byteAOSB.flush();
			out.flush();
			out.close();
			in.close();

			if( pathToSave == null )
			{
				return ( ((ByteArrayOutputStream)out).toByteArray() );
			}
			else
				return ( " ".getBytes() );
		}
		catch(Exception e) 
		{
			Log.w("Downloader", ""+handleError(urlConnection));
			return ( null );
		}
	}
	
	
	
	/**
	 * Controlla la connessione
	 */
	public static boolean checkConnection()
	{
		try
		{
			HttpURLConnection urlConnection = (HttpURLConnection) new URL("http://www.google.it").openConnection();
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setDoInput(true);
			// Only a 200 response counts; a redirect or any other status returns false.
			if(urlConnection.getResponseCode() == 200) 
				return true; 

			return (false);
		}
		catch(Exception e){ }
		return (false);		
	}
	
	/**
	 * Scarica un URL in un File
	 */
	public static boolean getAndSave(String destination, String pathToSave)
	{
		// Returns true only after the whole body is copied. An existing file is deleted first, so
		// a failed run leaves a partial or empty file rather than the old one. OutOfMemoryError is
		// also turned into false.
		HttpURLConnection urlConnection = null;
		try 
		{
			// Prepare
			urlConnection = (HttpURLConnection) new URL(destination).openConnection();
			urlConnection.setDoInput(true);
			InputStream is = urlConnection.getInputStream();

			// Recreate the file
			File index = new File(pathToSave);
			if( index.exists() == true )
				index.delete();
			if( index.createNewFile() == false )
				throw new Exception( "Errore nella creazione del file" );
			
			FileOutputStream catalogo = new FileOutputStream(pathToSave);
			BufferedOutputStream bos = new BufferedOutputStream(catalogo, 100000);
			byte []tmp_buffer = new byte[ 10000];
			while( true )
			{
				int lenght = is.read(tmp_buffer);
				if( lenght <= 0 )
					break;
				bos.write(tmp_buffer, 0 , lenght );
				// Each chunk gets a fresh buffer, and the yield lets other threads run between
				// chunks.
				tmp_buffer = null;
				Thread.yield();
				tmp_buffer = new byte[ 10000];
			}
    		bos.flush();
			bos.close();
    		catalogo.flush();
			catalogo.close();	
			is.close();
		}
		catch (FileNotFoundException fe) 
		{ 
			handleError(urlConnection);
			return (false);
		}
		catch (Exception e) 
		{ 
			handleError(urlConnection);
			return (false);
		}
		catch( OutOfMemoryError e )
		{
			handleError(urlConnection);
			return (false);			
		}
		return (true);	
	}
	
	/**
	 * Gestisce gli eventuali errori per ogni connessione
	 */
	private static String handleError(URLConnection urlConnection)
	{
		// getErrorStream gives null when there is no error body, and the read then throws and
		// returns null. A single read of up to 1024 bytes is taken, and the String is built from
		// the whole array, so any unused tail holds zero bytes.
		String errorS = null;
		try
		{
			byte []dd = new byte[ 1024 ];
			InputStream ie = ((HttpURLConnection) urlConnection).getErrorStream();
			ie.read(dd);
			errorS = new String( dd);
		}
		catch( Exception e) {  }
		return ( errorS );
	}
}
