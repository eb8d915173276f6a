/*
 * Caches scaled bitmaps in one process-wide instance, keyed by drawable resource id with one
 * bitmap per width and height. bitmapFromResource searches the cache first; on a miss it decodes
 * the resource, scales it and stores the result, so later requests for the same id and size return
 * the same Bitmap object. clear recycles every cached bitmap, so bitmaps handed out earlier must
 * not be drawn after it.
 */
package br.com.zenlato.poker.pojo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapPool {

	private static final BitmapPool bp = new BitmapPool();
	private final Map<Integer, List<Bitmap>> bitmapHash = new HashMap<Integer, List<Bitmap>> ();

	public static Bitmap bitmapFromResource (Resources res, int resourceID, int width, int height)
	{
		Bitmap bit = bp.getFromPool (resourceID, width, height);

		if (bit == null)
			bit = bp.addToPool (res, resourceID, width, height);

		if (bit == null)
			Log.v("SP", "Null Bitmap: id= " + resourceID);

		return bit;
	}
	
	/**
	 * Linear search through the sizes cached for this id; an id never seen or an empty list
	 * returns null.
	 */
	private Bitmap getFromPool (int resourceId, int width, int height)
	{
		List<Bitmap> bitmaps = bitmapHash.get(resourceId);

		if (bitmaps == null)
			return null;
		if (bitmaps.size() == 0)
			return null;

		for (int i = 0; i < bitmaps.size(); i ++)
		{
			if (bitmaps.get(i).getWidth() == width && bitmaps.get(i).getHeight() == height)
				return bitmaps.get(i);
		}

		return null;
	}

	private Bitmap addToPool (Resources res, int resourceID, int width, int height)
	{
		Bitmap decoded = null;
		Bitmap ret = null;

		decoded = BitmapFactory.decodeResource(res, resourceID);

		if (decoded != null) {
			// Only the scaled copy is cached, not the unscaled decode; if decoding fails, null is
			// returned and nothing is stored.
			ret = Bitmap.createScaledBitmap(decoded, width, height, true);

			if (ret != null)
				ret = addToList (resourceID, ret);
		}

		return ret;
	}

	private Bitmap addToList (int resourceID, Bitmap bitmap)
	{	
		List<Bitmap> list = bitmapHash.get(resourceID);
		if (list == null)
		{
			list = new ArrayList<Bitmap> ();
			bitmapHash.put(resourceID, list);
		}

		// If a bitmap of the same size is already listed, that one is returned and the new copy is
		// dropped, keeping one bitmap per size.
		for (int i = 0; i < list.size(); i ++)
		{
			if (list.get(i).getWidth() == bitmap.getWidth() && list.get(i).getHeight() == bitmap.getHeight())
			{
				return list.get(i);
			}
		}

		list.add(bitmap);
		return bitmap;
	}

	public static void clear() 
	{
		for (Map.Entry<Integer, List<Bitmap>> entry: bp.bitmapHash.entrySet())
		{
			for (Bitmap bit : entry.getValue())
			{
				bit.recycle();
			}
			entry.getValue().clear();
		}
		bp.bitmapHash.clear();
	}

	public static String getInfo() 
	{
		StringBuilder strBuilder = new StringBuilder ();

		for (Map.Entry<Integer, List<Bitmap>> entry: bp.bitmapHash.entrySet())
		{
			strBuilder.append("Resource: ");
			strBuilder.append(entry.getKey());
			strBuilder.append("\n");

			List<Bitmap> list = entry.getValue();
			if (list == null)
				strBuilder.append("Null List!");
			else
				for (Bitmap bit : list) {
					strBuilder.append("Bitmap: ").append("width X height: ").append (bit.getWidth()).append("x").append (bit.getHeight());
				}
			strBuilder.append ("\n");
		}

		return strBuilder.toString();
	}

}
