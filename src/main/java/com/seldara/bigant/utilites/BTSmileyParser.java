/*
 * Loads smiley bitmaps and their text codes from resources in the constructor, pairs each text
 * with the bitmap at the same position, and builds one regex matching any text. strToSmiley lays
 * an image span over each match and leaves the characters in place, which is why the send form is
 * the plain text. Bitmaps must be decoded before the text-to-bitmap map is built.
 */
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

import com.seldara.bigant.R;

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
	/**
	 * Fifty-two icons, smiley_0 to smiley_51; the text array must not list more entries than this.
	 */
	public final int[] mIconIds = new int[] 
	{
		R.drawable.smiley_0, R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3, R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6,
		R.drawable.smiley_7, R.drawable.smiley_8, R.drawable.smiley_9, R.drawable.smiley_10, R.drawable.smiley_11, R.drawable.smiley_12, R.drawable.smiley_13,
		R.drawable.smiley_14, R.drawable.smiley_15, R.drawable.smiley_16, R.drawable.smiley_17, R.drawable.smiley_18, R.drawable.smiley_19, R.drawable.smiley_20,
		R.drawable.smiley_21, R.drawable.smiley_22, R.drawable.smiley_23, R.drawable.smiley_24, R.drawable.smiley_25, R.drawable.smiley_26, R.drawable.smiley_27,
		R.drawable.smiley_28, R.drawable.smiley_29, R.drawable.smiley_30, R.drawable.smiley_31, R.drawable.smiley_32, R.drawable.smiley_33, R.drawable.smiley_34,
		R.drawable.smiley_35, R.drawable.smiley_36, R.drawable.smiley_37, R.drawable.smiley_38, R.drawable.smiley_39, R.drawable.smiley_40, R.drawable.smiley_41,
		R.drawable.smiley_42, R.drawable.smiley_43, R.drawable.smiley_44, R.drawable.smiley_45, R.drawable.smiley_46, R.drawable.smiley_47, R.drawable.smiley_48,
		R.drawable.smiley_49, R.drawable.smiley_50, R.drawable.smiley_51
	};
	public static final int DEFAULT_SMILEY_TEXTS = R.array.smiley_array; 
	private final Context mContext; 
	private final String[] mSmileyTexts; 
	private final Pattern mPattern; 
	private final HashMap mSmileyToRes; 
	private List mSmileyList;
	
	public BTSmileyParser(Context context) 
	{ 
		mContext = context; 
		mSmileyTexts = mContext.getResources().getStringArray(DEFAULT_SMILEY_TEXTS); 
		// Must run before buildSmileyToRes, which reads mSmileyList by index.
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
		
		// For texts ":)" and ":(" this yields "(\Q:)\E|\Q:(\E)": Pattern.quote makes each text
		// literal, and the trailing '|' becomes the closing parenthesis. Alternatives are tried in
		// array order, so a text that is a prefix of a later one wins where both match.
		patternString.replace(patternString.length() - 1, patternString.length(), ")"); 
		
		return Pattern.compile(patternString.toString()); 
	} 
	
	private HashMap buildSmileyToRes() 
	{ 
		HashMap smileyToRes = new HashMap(mSmileyTexts.length); 
		for (int i = 0; i < mSmileyTexts.length; i++)
		{ 		
			// A text repeated in the array keeps the bitmap of its last position.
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
		// An index outside 0 to count-1 gives null rather than an exception.
		if(index >= 0 && index < getSmileyCount())
			return (Bitmap) mSmileyList.get(index);
		else 
			return null;
		
	}
	
 	public CharSequence strToSmiley(Context context, CharSequence text) 
 	{
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		
		// The passed context must be an Activity, because its display supplies the density; the
		// bitmaps come from the constructor's context.
		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		
		while (matcher.find()) 
		{ 
			Drawable drawable = new BitmapDrawable(	mContext.getResources(), 
													(Bitmap)mSmileyToRes.get(matcher.group()));
			// At density 2.0 the right and bottom edges are 50 pixels, with left and top at 1.
			drawable.setBounds(1,1, (int)(25*density), (int)(25*density));
			ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM); 
		
			// The span covers the match's own characters, so the text is unchanged and only its
			// display is replaced.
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
