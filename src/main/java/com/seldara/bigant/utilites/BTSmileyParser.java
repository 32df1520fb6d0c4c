package com.seldara.bigant.utilites;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces smiley text codes in a CharSequence with image spans. Text i of the
 * DEFAULT_SMILEY_TEXTS array maps to image i of mIconIds, so both must list the same smileys in
 * the same order.
 */
public class BTSmileyParser 
{ 
	public final int[] mIconIds = new int[] 
	{
		2130837909, 2130837910, 2130837921, 2130837932, 2130837943, 2130837954, 2130837957,
		2130837958, 2130837959, 2130837960, 2130837911, 2130837912, 2130837913, 2130837914,
		2130837915, 2130837916, 2130837917, 2130837918, 2130837919, 2130837920, 2130837922,
		2130837923, 2130837924, 2130837925, 2130837926, 2130837927, 2130837928, 2130837929,
		2130837930, 2130837931, 2130837933, 2130837934, 2130837935, 2130837936, 2130837937,
		2130837938, 2130837939, 2130837940, 2130837941, 2130837942, 2130837944, 2130837945,
		2130837946, 2130837947, 2130837948, 2130837949, 2130837950, 2130837951, 2130837952,
		2130837953, 2130837955, 2130837956
	};
	public static final int DEFAULT_SMILEY_TEXTS = 2131034112; 
	private final Context mContext; 
	private final String[] mSmileyTexts; 
	private final Pattern mPattern; 
	private final HashMap mSmileyToRes; 
	private List mSmileyList;
	
	/**
	 * Order matters: buildSmileyToRes reads mSmileyList, so initSmileyImage must run first. All
	 * images are decoded up front.
	 */
	public BTSmileyParser(Context context) 
	{ 
		mContext = context; 
		mSmileyTexts = mContext.getResources().getStringArray(DEFAULT_SMILEY_TEXTS); 
		initSmileyImage();
		mSmileyToRes = buildSmileyToRes();
		mPattern = buildPattern(); 
	} 
	
	private Pattern buildPattern() 
	{ 
	// Build a regex that looks like (:-)|:-(|...), but escaping the smilies 
	// properly so they will be interpreted literally by the regex matcher. 
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3); 
		patternString.append('('); 
		for (String s : mSmileyTexts)
		{ 
			patternString.append(Pattern.quote(s)); 
			patternString.append('|'); 
		} 
		
		// The trailing '|' becomes ')'. For example, ":)" and ":(" give "(\Q:)\E|\Q:(\E)".
		patternString.replace(patternString.length() - 1, patternString.length(), ")"); 
		
		// Alternatives are tried left to right, so when one text is a prefix of another, the one
		// listed earlier wins at that position.
		return Pattern.compile(patternString.toString()); 
	} 
	
	private HashMap buildSmileyToRes() 
	{ 
		HashMap smileyToRes = new HashMap(mSmileyTexts.length); 
		for (int i = 0; i < mSmileyTexts.length; i++)
		{ 		
			// There must be at least as many images as texts, or get(i) throws. Extra images map
			// to no text but still count in getSmileyCount.
			smileyToRes.put(mSmileyTexts[i], mSmileyList.get(i)); 
		}
		
		return smileyToRes; 
	}
	
	private void initSmileyImage()
	{
		mSmileyList = new ArrayList();
		
		int length = mIconIds.length;
		for(int i=0; i<length; i++)
		{
			Bitmap image = BitmapFactory.decodeResource(mContext.getResources(), mIconIds[i]);
			mSmileyList.add(image);
		}
	}
	
	public int getSmileyCount()
	{
		return mSmileyList.size();
	}
	
	public Bitmap getSmileyImage(int index)
	{
		// An out-of-range index gives null instead of throwing.
		if(index >= 0 && index < getSmileyCount())
			return (Bitmap) mSmileyList.get(index);
		else 
			return null;
		
	}
	
 	/**
 	 * context is cast to Activity to read display density. Each image is 25 dp, e.g. density 2.0
 	 * gives bounds (1,1) to (50,50).
 	 */
 	public CharSequence strToSmiley(Context context, CharSequence text) 
 	{
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		
		while (matcher.find()) 
		{ 
			Drawable drawable = new BitmapDrawable(	mContext.getResources(), 
													(Bitmap)mSmileyToRes.get(matcher.group()));
			drawable.setBounds(1,1, (int)(25*density), (int)(25*density));
			ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM); 
		
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the image span.
			builder.setSpan(span, 
					matcher.start(), 
					matcher.end(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		}
		
 		return builder;
	} 

	public Matcher matcher(CharSequence text)
	{
		return mPattern.matcher(text);
	}

	/**
	 * Smileys stay in the text as their own texts under image spans, so the send form is the
	 * plain text.
	 */
	public String getSmileyTextForSend(CharSequence text)
	{
		return text.toString();
	}
}
