/*
 * Small static helpers used across the app. They read a raw resource as text, turn setting strings
 * into colours and gradient orientations, keep one random id per install in
 * ConfigurationPreferences, and pair zlib deflate with inflate. What compressData writes,
 * decompressData reads back, and decompressData answers null rather than throwing when the bytes
 * are not a whole zlib stream.
 */
package com.evverex.she.uwp;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Library
{
	private static final String UNIQUE_IDENTIFIER_KEY = "uniqueIdentifier";

	/**
	 * Reads the whole text of a raw resource
	 */
	public static String readTxtFromResource(int id, Context ctx)
	{
		try
		{
			InputStream is = ctx.getResources().openRawResource(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte []buffer = new byte[4096];
			int count;
			// read returns -1 at the end of the stream, which ends the loop. Every byte is
			// gathered before decoding, so a UTF-8 character split across two 4096-byte reads
			// still decodes whole.
			while( (count = is.read(buffer)) > 0 )
				out.write(buffer, 0, count);
			is.close();
			return ( out.toString("UTF-8") );
		}
		catch (IOException e)
		{
			// A missing or unreadable resource yields null, so callers must check for it.
			return ( null );
		}
	}

	/**
	 * "#AARRGGBB" or "#RRGGBB" (opaque) to its ARGB value
	 */
	public static long convertColorStringToLong(String color)
	{
		String hex = color.trim().replace("#", "");
		long value = Long.parseLong(hex, 16);
		// Six or fewer digits get full alpha: "#102040" parses to 0x102040 and becomes 0xFF102040,
		// while "#80FF0000" keeps its 0x80 alpha. Text that is not hex throws
		// NumberFormatException.
		if( hex.length() <= 6 )
			value |= 0xFF000000L;
		return ( value );
	}

	public static GradientDrawable.Orientation parseOrientation(String orientation)
	{
		// valueOf needs the exact constant name, such as TOP_BOTTOM, and throws
		// IllegalArgumentException for anything else.
		return ( GradientDrawable.Orientation.valueOf(orientation.trim()) );
	}

	/**
	 * Made once per install, then kept in the preferences
	 */
	public static String uniqueIdentifierForInstall()
	{
		ConfigurationPreferences conf = ConfigurationPreferences.getMe();
		String uid = conf.getUniqueIdentifier(UNIQUE_IDENTIFIER_KEY);
		// Only the first call stores a new UUID; later calls read the stored one back.
		if( uid == null )
		{
			uid = UUID.randomUUID().toString();
			conf.setUniqueIdentifier(UNIQUE_IDENTIFIER_KEY, uid);
		}
		return ( uid );
	}

	/**
	 * Deflate (zlib)
	 */
	public static byte[] compressData(byte []data)
	{
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		// finish marks the input as complete. Without it, finished() never turns true and the loop
		// below would not end.
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 64);
		byte []buffer = new byte[4096];
		while( !deflater.finished() )
			out.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();
		return ( out.toByteArray() );
	}

	/**
	 * Inflate (zlib); null when the data is not deflated
	 */
	public static byte[] decompressData(byte []data)
	{
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte []buffer = new byte[4096];
		try
		{
			while( !inflater.finished() )
			{
				int count = inflater.inflate(buffer);
				// No output while the inflater still wants input or a preset dictionary means the
				// stream stopped short. Returning null here keeps the loop from spinning forever.
				if( count == 0 && (inflater.needsInput() || inflater.needsDictionary()) )
					return ( null );
				out.write(buffer, 0, count);
			}
		}
		catch (DataFormatException e)
		{
			return ( null );
		}
		finally
		{
			// Runs on every exit, the two null returns included, so the native memory is always
			// released.
			inflater.end();
		}
		return ( out.toByteArray() );
	}
}
