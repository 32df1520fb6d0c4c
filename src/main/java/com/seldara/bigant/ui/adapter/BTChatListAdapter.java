/*
 * Backs a chat message list, turning each BTMessage into a left or right bubble depending on
 * whether its sender matches the login name passed to the constructor. getView reuses row views
 * through ListHolder, then fills in the time, the sender name, text or HTML content, or attachment
 * rows. While doing so it asks BigAntIMainService for user and attachment data, starts downloads,
 * and finally reports the shown message back to the service. Rows share some state: the session
 * type taken from the first message, one ChatMediaPlayer for voice clips, and an LruCache of
 * scaled bitmaps keyed by file path. Long presses, and some clicks, end in MyLongClickListener,
 * which opens the chat activity's context menu.
 */
package com.seldara.bigant.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.ui.BTUserDetailInfo;
import com.seldara.bigant.ui.BigAntChatActivity;
import com.seldara.bigant.ui.BigAntConfigs;
import com.seldara.bigant.utilites.BTDateUtil;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTHtmlHelper;
import com.seldara.bigant.utilites.BTImageTools;
import com.seldara.bigant.utilites.BTSmileyParser;
import com.seldara.bigant.utilites.BTUserPhoto;
import com.seldara.bigant.utilites.BTUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Adapter whose two view types come from layouts that hold the same view ids, so one ListHolder
 * class serves both.
 */
public class BTChatListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Raw list, cast to BTMessage on each read; setMessageList only swaps the reference, so
	 * callers must still call notifyDataSetChanged.
	 */
	private List mMessageList;
	BigAntIMainService mService;
	Context mContext;
	/**
	 * At most one player exists at a time; playMusic creates it when it is null and stopMusic sets
	 * it back to null.
	 */
	ChatMediaPlayer mMediaPlayer;
	/**
	 * Maps a message GUID to the upload ProgressBar of its attachment row; this file only writes
	 * to it, and a message with several attachments keeps only the last row's bar.
	 */
	public Map fileUploadBar;
	private String mSelfLoginName;
	/**
	 * Type of the first message, refreshed in notifyDataSetChanged; every row is handled as if the
	 * whole list shared this session type.
	 */
	public int mMsgType;
	private BTSmileyParser mSmileyParser;
	/**
	 * Bitmap cache whose budget is counted in kilobytes, because sizeOf below also returns
	 * kilobytes.
	 */
	private LruCache mMemoryCache;	

	public BTChatListAdapter(Context context, List list,
			BigAntIMainService service, String selfloginname,
			BTSmileyParser smileyParser) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mMessageList = list;
		mService = service;
		mSelfLoginName = selfloginname;
		mSmileyParser = smileyParser;
		fileUploadBar = new HashMap();
		rightRecordIcon = new HashMap();
		
		// maxMemory is in bytes, so dividing by 1024 gives kilobytes; with a 96 MB heap this is
		// 98304 KB, and a sixth of that is a 16384 KB budget.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		mMemoryCache = new LruCache(maxMemory / 6) {
			@Override
			protected int sizeOf(Object key, Object value) {
				// Row bytes times height is the pixel memory in bytes; for a 540x405 ARGB_8888
				// bitmap that is 2160 * 405 / 1024 = 854 KB, so about 19 such images fit in the
				// 16384 KB budget.
				return ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight() / 1024;
			}
		};

		// An empty list leaves mMsgType at 0 until a later notifyDataSetChanged finds a first
		// message.
		if (mMessageList.size() != 0) {
			mMsgType = ((BTMessage) mMessageList.get(0)).getType();
		}

	}	
	
	/**
	 * Maps a message GUID to the icon view of an image or right-side voice attachment; like
	 * fileUploadBar it is public and only written here.
	 */
	public Map rightRecordIcon;
	/**
	 * Index values returned by getItemViewType; they must stay below getViewTypeCount, which is 2.
	 */
	private final int ITEM_TYPE_LEFT = 0;
	private final int ITEM_TYPE_RIGHT = 1;

	/**
	 * Views found once per inflated row and kept in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	private class ListHolder {
		public TextView mMsgTime;
		public ImageView mMsgUserPhoto;
		public TextView mMsgUserName;
		public TextView mMsgContent;
		public LinearLayout mMsgAttachView;
		public RelativeLayout mMsgAutoDLAttachView;
		public ImageView mMsgAttachIcon;
		public RelativeLayout mVideoAttach;
		public VideoView mVideoView;
		public ImageView mVideoPlayView;
		public ImageView mSendFailedIcon;
	}

	/**
	 * Views of one inflated attach_file_info row; a new holder is made for each attachment on
	 * every getView call.
	 */
	private class AttachHolder {
		public TextView mMsgAttachName;
		public TextView mMsgAttachSize;
		public ImageView mMsgAttachIcon;
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Compares the sender with mSelfLoginName ignoring case, so "Alice" and "alice" both give a
	 * right-side row.
	 */
	public int getItemViewType(int nPos) {
		BTMessage message = (BTMessage) mMessageList.get(nPos);
		if (message.getFromLoginName().equalsIgnoreCase(mSelfLoginName)) {
			return ITEM_TYPE_RIGHT;
		} else {
			return ITEM_TYPE_LEFT;
		}
	}

	/**
	 * Builds one row in a fixed order: holder, send state, sender lookup and photo click, time,
	 * name, content or attachments, long-press listeners, photo, and finally the service call for
	 * the shown message.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int nViewType = getItemViewType(position);
		ListHolder listHolder = null;
		final BTMessage message = (BTMessage) mMessageList.get(position);
		// Stays empty if the service call fails, and every later comparison then treats no sender
		// as self.
		String selfLoginName = "";
		try {
			selfLoginName = mService.getSelfLoginName();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		BTUserItem userItem = null;
		// A recycled convertView always came from the same view type, because the list groups
		// recycled views by getItemViewType.
		if (convertView == null){
			if (nViewType == ITEM_TYPE_RIGHT) {
				convertView = mInflater.inflate(R.layout.chat_list__item_right, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.chat_list__item_left, parent, false);
			}
			listHolder = new ListHolder();
			listHolder.mMsgTime = (TextView) convertView
					.findViewById(R.id.chat_msg_time);
			listHolder.mMsgUserName = (TextView) convertView
					.findViewById(R.id.chat_msg_user_name);
			listHolder.mMsgContent = (TextView) convertView
					.findViewById(R.id.chat_msg_content);
			listHolder.mMsgUserPhoto = (ImageView) convertView
					.findViewById(R.id.chat_user_photo);
			listHolder.mMsgAttachView = (LinearLayout) convertView
					.findViewById(R.id.chat_msg_attach_content);
			listHolder.mMsgAutoDLAttachView = (RelativeLayout) convertView
					.findViewById(R.id.chat_msg_attach_content_autodownload);
			listHolder.mMsgAttachIcon = (ImageView) convertView
					.findViewById(R.id.chat_msg_attach_icon);
			listHolder.mVideoAttach = (RelativeLayout) convertView
					.findViewById(R.id.chat_msg_video_attach);
			listHolder.mVideoView = (VideoView) convertView
					.findViewById(R.id.chat_msg_attach_video);
			listHolder.mVideoPlayView = (ImageView) convertView
					.findViewById(R.id.chat_msg_video_play);
			listHolder.mSendFailedIcon = (ImageView) convertView
					.findViewById(R.id.chat_msg_send_failed);
			convertView.setTag(listHolder);
		} else {
			// A recycled row still shows its previous message, so each branch below must set
			// visibility on every view it uses.
			listHolder = (ListHolder) convertView.getTag();
		}


		// Only right rows show the send-state icon: status 1 shows the unavailable icon, status 0
		// without attachments shows a running spinner, and any other status hides it.
		if (nViewType == ITEM_TYPE_RIGHT) {
			if (message.getStatus() == 1) {
				listHolder.mSendFailedIcon.setImageResource(R.drawable.network_unavailable_icon);
				listHolder.mSendFailedIcon.setVisibility(View.VISIBLE);
			} else if ((message.getStatus() == 0) && (message.getAttachmentCount() == 0))
			{
				listHolder.mSendFailedIcon.setVisibility(View.VISIBLE);
				listHolder.mSendFailedIcon .setImageResource(R.anim.small_progressbar);
				AnimationDrawable animationDrawable = (AnimationDrawable) listHolder.mSendFailedIcon.getDrawable();
				animationDrawable.start();
			} else {
				listHolder.mSendFailedIcon.setVisibility(View.GONE);
			}

			// The click listener is set even when the icon is hidden, so a recycled row always
			// gets a listener for its current message.
			final ImageView sendFailedIcon = listHolder.mSendFailedIcon;
			sendFailedIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setTitle(mContext
							.getString(R.string.bigant_string_message));
					alertDialog.setMessage(mContext
							.getString(R.string.sure_to_resend_message));
					alertDialog.setPositiveButton(
							mContext.getString(R.string.send_message),
							new DialogInterface.OnClickListener() {
								// Confirming wraps the one message in a Vector for resendMsg and
								// switches the icon to the spinner at once, without waiting for
								// the service's result.
								public void onClick(DialogInterface dialog, int which) {
									Vector listResend = new Vector();
									listResend.add(message);
									try {
										mService.resendMsg(listResend);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									sendFailedIcon.setImageResource(R.anim.small_progressbar);
									AnimationDrawable animationDrawable = (AnimationDrawable) sendFailedIcon
											.getDrawable();
									animationDrawable.start();
								}
							});
					alertDialog.setNegativeButton(
							mContext.getString(R.string.bigant_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					alertDialog.show();
				}

			});

			// When the lookup returns null, sendUSIMCmd is called with the same login name, and
			// userItem stays null for this row.
			try {
				userItem = mService.getUserByLoginName(selfLoginName);
				if (userItem == null) {
					mService.sendUSIMCmd(selfLoginName);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			try {
				userItem = mService.getUserByLoginName(message
						.getFromLoginName());
				if (userItem == null) {
					mService.sendUSIMCmd(message.getFromLoginName());
				}
			} catch (RemoteException e2) {
				e2.printStackTrace();
			}
		}
		// The photo is clickable only when the sender was found; otherwise the listener is
		// cleared, so a recycled row cannot open the previous sender.
		if (userItem != null) {
			listHolder.mMsgUserPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userName = "";
					// Clicking your own photo does nothing; if the service call throws, the check
					// is skipped and the detail screen still opens.
					try {
						if (message.getFromLoginName().equalsIgnoreCase(mService.getSelfLoginName()))
							return;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// Only when the session type is neither single nor multi does the "group"
					// extra get the sender's display name; otherwise it is an empty string.
					if ((mMsgType != BTMessage.SINGLE_SESSION) && (mMsgType != BTMessage.MULTI_SESSION))
					{
						userName = message.getFrom();
					}
					Intent intent = new Intent(mContext, BTUserDetailInfo.class);
					intent.putExtra("group", userName);
					intent.putExtra("useritem", message.getFromLoginName());
					mContext.startActivity(intent);
				}

			});
		} else {
			listHolder.mMsgUserPhoto.setOnClickListener(null);
		}
		listHolder.mMsgTime.setText(message.getDate());
		// The first row always shows its time, and any later row shows it only when it is more
		// than 180 s after the row above.
		if (position == 0) {
			listHolder.mMsgTime.setVisibility(View.VISIBLE);
		} else {
			listHolder.mMsgTime.setVisibility(View.GONE);
			long before_date = BTDateUtil.strDateToLong(((BTMessage) mMessageList.get(position - 1)).getDate(), "yyyy-MM-dd HH:mm:ss");
			long this_date = BTDateUtil.strDateToLong(message.getDate(), "yyyy-MM-dd HH:mm:ss");			
			long diffTime = this_date - before_date;
			// Example: 10:00:00 followed by 10:03:01 is 181000 ms apart and shows the time, but
			// 10:03:00 is exactly 180000 ms and hides it.
			if (diffTime > 180 * 1000) {
				listHolder.mMsgTime.setVisibility(View.VISIBLE);
			}
		}		

		// The name is hidden for session types 0 and 1 and for your own messages, and shown with
		// message.getFrom() otherwise.
		if ((mMsgType == 0)
				|| (mMsgType == 1)
				|| (selfLoginName.equalsIgnoreCase(message.getFrom()))) {
			listHolder.mMsgUserName.setVisibility(View.GONE);		
		} else {
			listHolder.mMsgUserName.setVisibility(View.VISIBLE);
			listHolder.mMsgUserName.setText(message.getFrom());
		}
		// Messages with no attachments show text; the auto-download area is hidden at the end of
		// this branch so a recycled attachment row does not leak into it.
		if (message.getAttachmentCount() == 0) {
			CharSequence tempInfo = message.getContent();		
			tempInfo = tempInfo.subSequence(0, tempInfo.length());
			tempInfo = mSmileyParser.strToSmiley(mContext, tempInfo);
			listHolder.mMsgContent.setVisibility(View.VISIBLE);
			// HTML content is rendered into a new TextView inside the attachment container.
			// BTHtmlHelper needs mContext to be an Activity. Other content goes to the
			// plain text view with smileys and auto-linking.
			if (message.getContentType().equalsIgnoreCase("Text/Html")) {
				String msginfo = message.getContent();
				listHolder.mMsgAttachView.removeAllViews();
				View attachContent = null;
				TextView attachNameView = new TextView(mContext);
				if (nViewType == ITEM_TYPE_LEFT) {
					attachNameView.setBackgroundColor(Color
							.parseColor("#00000000"));
				} else {
					attachNameView.setBackgroundColor(Color
							.parseColor("#007FC6FF"));
				}
				attachNameView.setTextAppearance(mContext, R.style.chat_text_content_style);
				BTHtmlHelper.htmlToText((Activity) mContext,
						attachNameView, msginfo);
				attachNameView.setMovementMethod(LinkMovementMethod.getInstance());
				attachContent = attachNameView;
				listHolder.mMsgAttachView.addView(attachContent);
				listHolder.mMsgAttachView.setVisibility(View.VISIBLE);
				listHolder.mMsgContent.setVisibility(View.GONE);
			} else {
				listHolder.mMsgAttachView.setVisibility(View.GONE);
				listHolder.mMsgContent.setVisibility(View.VISIBLE);
				listHolder.mMsgContent.setAutoLinkMask(Linkify.ALL);
				listHolder.mMsgContent.setText(tempInfo);
			}
			listHolder.mMsgAutoDLAttachView.setVisibility(View.GONE);
		} else {
			// Attachment messages use the container instead of the plain text view; their details
			// come from getFileInfosByMsgID, keyed by the message GUID.
			try {
				listHolder.mMsgContent.setVisibility(View.GONE);
				listHolder.mMsgAttachView.setVisibility(View.VISIBLE);
				List list = mService.getFileInfosByMsgID(message.getGUID());
				View attachContent = null;
				BTAttachmentInfo att = null;
				listHolder.mMsgAttachView.removeAllViews();
				// If the service knows no files for a message that has content, that content is
				// shown as a smiley-parsed text view inside the container.
				if (!message.getContent().equalsIgnoreCase("")
						&& list.size() == 0) {
					CharSequence tempInfo = message.getContent();
					tempInfo = tempInfo.subSequence(0, tempInfo.length());
					tempInfo = mSmileyParser.strToSmiley(mContext, tempInfo);
					TextView attachNameView = new TextView(mContext);
					if (nViewType == ITEM_TYPE_LEFT) {
						attachNameView.setBackgroundColor(Color
								.parseColor("#00000000"));
					} else {
						attachNameView.setBackgroundColor(Color
								.parseColor("#007FC6FF"));
					}
					attachNameView.setTextAppearance(mContext, R.style.chat_text_content_style);
					attachNameView.setText(tempInfo);
					attachContent = attachNameView;
					listHolder.mMsgAttachView.addView(attachContent);
				}
				// Exactly one attachment whose name is an image, an m4a or a 3gp file, in a
				// message whose type is not 1, goes to the auto-download area; anything else
				// becomes attachment rows.
				if ((list.size() == 1) && isAutoDownLoad(((BTAttachmentInfo) list.get(0)).getName())
						&& (message.getType() != 1)) {
					listHolder.mMsgAutoDLAttachView.setVisibility(View.VISIBLE);
					listHolder.mMsgAttachView.setVisibility(View.GONE);
					att = (BTAttachmentInfo) list.get(0);
					// Status 3 means the file is shown from att.getPath(); any other status shows
					// a spinner and starts a download right away while the row is drawn.
					if (att.getStatus() == 3) {
						try {
							listHolder.mMsgAttachIcon.setVisibility(View.VISIBLE);
							listHolder.mVideoAttach.setVisibility(View.GONE);
							if (BTImageTools.isImageFile(att.getName())) {
								// Images are recorded in rightRecordIcon on both sides, but voice
								// clips are recorded only on the right side.
								rightRecordIcon.put(message.getGUID(),
										listHolder.mMsgAttachIcon);
								displayImage(listHolder.mMsgAttachIcon,att.getPath());
							} else if (isSoundRcdFile(att.getName())) {
								if (nViewType == ITEM_TYPE_LEFT) {
									listHolder.mMsgAttachIcon .setImageResource(R.drawable.chatto_voice_playing_f3_left);
								} else {
									rightRecordIcon.put(message.getGUID(),listHolder.mMsgAttachIcon);
									listHolder.mMsgAttachIcon .setImageResource(R.drawable.chatto_voice_playing_f3_right);
								}
							} else if (isVideoRcdFile(att.getName())) {
								Uri uri = Uri.parse(att.getPath());
								listHolder.mVideoView.setMediaController(null);
								listHolder.mVideoView.setVideoURI(uri);
								// The video is loaded and set to 1 ms without starting playback;
								// the play overlay is hidden only if the view already reports that
								// it is playing.
								listHolder.mVideoView.seekTo(1);
								listHolder.mMsgAttachIcon.setVisibility(View.GONE);
								listHolder.mVideoAttach.setVisibility(View.VISIBLE);
								listHolder.mVideoView.setVisibility(View.VISIBLE);
						        if (listHolder.mVideoView.isPlaying()){
						        	listHolder.mVideoPlayView.setVisibility(View.GONE);
						        }
						        else
						        {
						        	listHolder.mVideoPlayView.setVisibility(View.VISIBLE);
						        }
						        }
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						listHolder.mMsgAttachIcon.setImageResource(R.anim.small_progressbar);
						AnimationDrawable animationDrawable = (AnimationDrawable) listHolder.mMsgAttachIcon .getDrawable();
						animationDrawable.start();
						try {
							// Status is set to 1 before the call and reset to 0 when
							// doFileDownLoad returns false; a RemoteException leaves it at 1.
							att.setStatus(1);
							if (!mService.doFileDownLoad(att)) {
								att.setStatus(0);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// Final copies let the click listener see this row's attachment and views
					// after getView returns.
					final BTAttachmentInfo info = att;
					final ImageView mImageView = listHolder.mMsgAttachIcon;
					final VideoView mVideoView = listHolder.mVideoView;
					final ImageView mVideoPlay = listHolder.mVideoPlayView;
					listHolder.mMsgAutoDLAttachView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Only a finished file opens: images show full size, voice clips
								// toggle playback, videos play inside the row.
								if (info.getStatus() == BTAttachmentInfo.DOWN_FINISH) {
									try {
										if (BTImageTools.isImageFile(info.getName())) {
											rightRecordIcon.put(message.getGUID(), mImageView);
											BTImageTools.showBigImage(mContext, info.getPath());
										} else if (isSoundRcdFile(info.getName())) {
											// Pressing the clip that is playing stops it; pressing
											// the same clip after it finished plays it again;
											// pressing another clip stops the current player and
											// plays the new one.
											if (isTheSameView(mImageView)) {

												if (mMediaPlayer.isPlaying()) {
													stopMusic();
												} else {
													playMusic(info.getPath(), mImageView,
															(mMsgType == BTMessage.MULTI_SESSION) ? true
																	: false);
												}

											} else {
												stopMusic();
												playMusic(info.getPath(), mImageView,
														(mMsgType == BTMessage.MULTI_SESSION) ? true
																: false);
											}
										} else if (isVideoRcdFile(info.getName())) {
											Uri uri = Uri.parse(info.getPath());
											// resume() is called only from API level 10 up, before
											// the URI is set and playback starts.
											if (android.os.Build.VERSION.SDK_INT >= 10) {
												mVideoView.resume();
											}
											mVideoView.setVideoURI(uri);
											mVideoView.start();
											mImageView.setVisibility(View.GONE);
											mVideoView.setVisibility(View.VISIBLE);
									        if (mVideoView.isPlaying()){
									        	mVideoPlay.setVisibility(View.GONE);
									        }
									        else
									        {
									        	mVideoPlay.setVisibility(View.VISIBLE);
									        }
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (info.getStatus() != BTAttachmentInfo.DOWNING) {
									mImageView
											.setImageResource(R.anim.small_progressbar);
									AnimationDrawable animationDrawable = (AnimationDrawable) mImageView
											.getDrawable();
									animationDrawable.start();
									try {
										info.setPath("");
										info.setStatus(BTAttachmentInfo.DOWNING);
										if (!mService.doFileDownLoad(info)) {
											info.setStatus(BTAttachmentInfo.NEW_FILE);
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}

						});
					
					// Pauses the video whenever the view reports that it is focusable, so
					// rebuilding a row does not leave the video running.
					if (mVideoView.isFocusable()) {
						mVideoView.pause();
					}
				} else {

					listHolder.mMsgAutoDLAttachView.setVisibility(View.GONE);
					listHolder.mMsgAttachView.setVisibility(View.VISIBLE);
					// One attach_file_info row per attachment; i can jump forward inside the loop
					// when text parts are merged.
					for (int i = 0; i < list.size(); i++) {
						att = (BTAttachmentInfo) list.get(i);
						attachContent = mInflater.inflate(R.layout.attach_file_info, parent,
								false);
						AttachHolder attachHolder = new AttachHolder();
						attachHolder.mMsgAttachIcon = (ImageView) attachContent
								.findViewById(R.id.chat_msg_attach_item_icon);
						attachHolder.mMsgAttachName = (TextView) attachContent
								.findViewById(R.id.chat_msg_attach_item_name);
						attachHolder.mMsgAttachSize = (TextView) attachContent
								.findViewById(R.id.chat_msg_attach_item_sizde);
						ProgressBar upload = (ProgressBar) attachContent
								.findViewById(R.id.chat_msg_attach_item_upload);
						fileUploadBar.put(message.getGUID(), upload);
						if (nViewType == ITEM_TYPE_LEFT) {
							attachContent.setBackgroundColor(Color
									.parseColor("#00000000"));
						} else {
							attachContent.setBackgroundColor(Color
									.parseColor("#007FC6FF"));
						}
						attachHolder.mMsgAttachIcon.setVisibility(View.VISIBLE);
						attachHolder.mMsgAttachSize.setVisibility(View.VISIBLE);
						attachHolder.mMsgAttachName.setVisibility(View.VISIBLE);
						// File types 1024, 1001 and 1002 are merged with the parts that follow
						// them into one text row with no icon or size; continue skips the file
						// handling below.
						if ((att.getFileType() == 1024)
								|| (att.getFileType() == 1001)
								|| (att.getFileType() == 1002)) {
							attachHolder.mMsgAttachIcon
									.setVisibility(View.GONE);
							attachHolder.mMsgAttachSize
									.setVisibility(View.GONE);
							SpannableStringBuilder tempInfo = new SpannableStringBuilder();
							// getNextTextContent returns the index of the last part it used, so
							// the loop's i++ moves on to the first part that was not merged.
							i = getNextTextContent(list, i, tempInfo);
							attachHolder.mMsgAttachName
									.setMovementMethod(LinkMovementMethod
											.getInstance());
							CharSequence smileyInfo = mSmileyParser.strToSmiley(mContext,
									tempInfo);
							attachHolder.mMsgAttachName.setText(smileyInfo,
									TextView.BufferType.SPANNABLE);
							listHolder.mMsgAttachView.addView(attachContent);
							continue;
						}
						// Type 1 with file type 262144 shows the picture inline, loading or
						// downloading it like the auto-download case; other type 1 files get an
						// icon chosen from their name, and all other types get the folder icon.
						if (att.getType() == 1) {
							if (att.getFileType() == 262144) {
								attachHolder.mMsgAttachSize
										.setVisibility(View.GONE);
								attachHolder.mMsgAttachName
										.setVisibility(View.GONE);
								if (att.getStatus() == 3) {
									try {
										displayImage(attachHolder.mMsgAttachIcon,att.getPath());
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									attachHolder.mMsgAttachIcon.setImageResource(R.anim.small_progressbar);
									AnimationDrawable animationDrawable = (AnimationDrawable) attachHolder.mMsgAttachIcon .getDrawable();
									animationDrawable.start();
									try {
										att.setStatus(1);
										if (!mService.doFileDownLoad(att)) {
											att.setStatus(0);
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							} else {
								BTFileUtil.setFileIcon64(attachHolder.mMsgAttachIcon, att.getName());
							}
						} else {
							attachHolder.mMsgAttachIcon.setImageResource(R.drawable.folder_icon);
						}

						attachHolder.mMsgAttachName.setText(att.getName());
						String suffix = "";
						// Statuses 2 and 3 show the sent text, 0 shows sending, 1 shows failed;
						// any other status adds nothing.
						if (message.getStatus() == 2) {
							suffix = mContext.getString(R.string.uploadfile_status_send);
						} else if (message.getStatus() == 0) {
							suffix = mContext.getString(R.string.uploadfile_status_sending);
						} else if (message.getStatus() == 1) {
							suffix = mContext.getString(R.string.uploadfile_status_fail);
						}
						else if (message.getStatus() == 3)
						{
							suffix = mContext.getString(R.string.uploadfile_status_send);
						}

						// Left rows never show the upload state, so the size line is just the
						// formatted size.
						if (nViewType == ITEM_TYPE_LEFT) {
							suffix = "";
						}

						attachHolder.mMsgAttachSize.setText(BTFileUtil
								.changFileSizeToString(att.getSize()) + suffix);						
						MyLongClickListener mLongClickMessageListener = new MyLongClickListener(message);
						attachContent.setOnLongClickListener(mLongClickMessageListener);
						final BTAttachmentInfo info = att;
						// Images in DOWN_FINISH, NEW_FILE or TRANS_FAILED status that have a path
						// open full size; any other press stores the attachment in
						// BigAntChatActivity.mAttachInfo and opens the same menu as a long press.
						attachContent.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if ((info.getStatus() == BTAttachmentInfo.DOWN_FINISH
										|| info.getStatus() == BTAttachmentInfo.NEW_FILE
										|| info.getStatus() == BTAttachmentInfo.TRANS_FAILED)
										&& BTImageTools.isImageFile(info.getName())
										&& !"".equals(info.getPath())) {
									BTImageTools.showBigImage(mContext, info.getPath());
								} else {
									BigAntChatActivity.mAttachInfo = info;
									new MyLongClickListener(message).onLongClick(v);
								}
							}

						});
						listHolder.mMsgAttachView.addView(attachContent);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		// One listener covers the text view and both attachment containers, so a long press
		// anywhere on the content selects this message.
		MyLongClickListener mLongClickMessageListener = new MyLongClickListener(message);
		listHolder.mMsgContent.setOnLongClickListener(mLongClickMessageListener);
		listHolder.mMsgAutoDLAttachView.setOnLongClickListener(mLongClickMessageListener);
		listHolder.mMsgAttachView.setOnLongClickListener(mLongClickMessageListener);

		// an unknown sender (requested above) gets the default photo
		BTUserPhoto.setUserPhoto(listHolder.mMsgUserPhoto, userItem, mContext, userItem == null ? 1
				: BTUtils.getUserStatus(mService, userItem.getLoginName()));

		// Runs on every bind, including rebinding a recycled row, and the flag and status checks
		// decide whether the service gets called again.
		try {
			if ((message.getType() == 0)
					|| (message.getType() == 1)) {
				// Types 0 and 1 with flag 0 and a status other than 6 or 8 call sendSMRCommend
				// with the GUID.
				if ((message.getFlag() == 0)
						&& (message.getStatus() != 6)
						&& (message.getStatus() != 8)) {
					mService.sendSMRCommend(message.getGUID());
				}
			}
			else if (message.getType() == 11)
			{
				// Type 11 uses the same flag and status check but calls reUnreadMessage instead.
				if ((message.getFlag() == 0)
						&& (message.getStatus() != 6)
						&& (message.getStatus() != 8)) {
					mService.reUnreadMessage(message.getGUID());
				}
				
			}
			else {
				// Any other type: left rows are set to status 6 and saved through updateMessage,
				// then every row of this kind calls deleteUnReadMsgFromDB, whatever its status.
				if (nViewType == ITEM_TYPE_LEFT) {
					message.setStatus(6);
					mService.updateMessage(message);
				}
				mService.deleteUnReadMsgFromDB(message.getGUID());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Returning true marks an error as handled, so only errors whose what or extra is -38 are
		// swallowed; all others go on to the VideoView's default handling.
		listHolder.mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if ((what == -38) || (extra == -38)) {
					return true;
				} else {
					return false;
				}
			}
		});

		return convertView;
	}

	// Appends consecutive URL, mention and topic parts to the builder; returns the index of the last part used.
	private int getNextTextContent(List list, int current, SpannableStringBuilder stringBufer) {
		// An out-of-range index, including current == list.size() after the last part, appends
		// nothing and returns current unchanged.
		if (list != null && list.size() > current && current >= 0 ) {
			
			BTAttachmentInfo info = (BTAttachmentInfo)list.get(current);
	         // Type 1024 text is appended as is, then the next part is processed recursively; the
	         // index from the deepest call is returned.
	         if ((info.getFileType() == 1024))
	         {
	      	   stringBufer.append(info.getFileInfos());
	      	   current = getNextTextContent(list, (current + 1), stringBufer);
	         }
	         else if ((info.getFileType() == 1001) || (info.getFileType() == 1002))
	         {
	        	 // For 1001 and 1002 only the text after the first ";" is used; without a ";",
	        	 // indexOf is -1 and the whole string is kept.
	        	 String msgInfo = info.getFileInfos();
	      	   stringBufer.append(" ");
	      	   String attContent ="";   	   
	      	   if (info.getFileType()  == 1001)
	      	   {
	        	    ForegroundColorSpan colorTopic = new ForegroundColorSpan(Color.BLUE);
	      	   attContent = attContent + "@";
	    	     // Example: fileInfos "id;Bob" appends " @Bob " with "@Bob" coloured blue through
	    	     // a span that covers just those characters.
	    	     attContent = attContent + msgInfo.substring(msgInfo.indexOf(";")+1);
	      	    stringBufer.append(attContent);
	      	   stringBufer.setSpan(colorTopic,stringBufer.length()-attContent.length(),stringBufer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	      	   }
	      	   else
	      	   {
	        	   // The "#" part gets a ClickableSpan whose onClick is empty, so with
	        	   // LinkMovementMethod it reacts as a link but does nothing.
	        	   ClickableSpan idSpan = new ClickableSpan() {
	        		   @Override
	        		   public void onClick(View widget) {
	        		   }
	        	   };
	      	        attContent = attContent + "#";
	      	        attContent = attContent + msgInfo.substring(msgInfo.indexOf(";")+1);
	      	        stringBufer.append(attContent);
	      	     stringBufer.setSpan(idSpan,stringBufer.length()-attContent.length(),stringBufer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
	      	   }
	      	   stringBufer.append(" ");
	      	   current = getNextTextContent(list, (current + 1), stringBufer);
	         }
	         else
	         {
	          // A part that is not text is not consumed, so one step back returns the index of the
	          // last merged part; for parts [1024, 1001, 262144] starting at 0 the result is 1.
	          current--;
	         }
			} 
		return current;
		
}

	private class MyLongClickListener implements View.OnLongClickListener {

		BTMessage mMSG;

		public MyLongClickListener(BTMessage msg) {
			mMSG = msg;
		}

		/**
		 * The static selected message and the option listener must be set before showContextMenu,
		 * because the activity's menu handler reads them. Only the chat screen has that menu; the
		 * history, which shows the same rows, has none.
		 */
		@Override
		public boolean onLongClick(View v) {
			if (!(mContext instanceof BigAntChatActivity))
				return false;
			((BigAntChatActivity) mContext).setOptionListener();
			BigAntChatActivity.mSelectedMsg = mMSG;
			v.showContextMenu();
			v.requestFocus();
			return true;
		}

	}

	/**
	 * Returns true for a non-null name that is an image, an m4a clip or a 3gp video, and false for
	 * null or any other name.
	 */
	private boolean isAutoDownLoad(String fileName){
		boolean isAuto = false;
		if (fileName != null) {
			if (BTImageTools.isImageFile(fileName)) {
				isAuto = true;				
			}
			else if (isSoundRcdFile(fileName)) {
				isAuto = true;				
			} 
			else if (isVideoRcdFile(fileName)) {
				isAuto = true;				
			}
		}		
		return isAuto;
	}
	
	/**
	 * Decides by name suffix alone, without opening the file, and throws on a null name, which
	 * isAutoDownLoad guards against.
	 */
	final boolean isSoundRcdFile(String fileName){
		return fileName.endsWith("m4a");
	}
	
	final boolean isVideoRcdFile(String fileName){
		return fileName.endsWith("3gp");
	}
	
	/**
	 * Without a player nothing counts as the same view, which keeps callers from calling isPlaying
	 * on a null player.
	 */
	final boolean isTheSameView(ImageView imgView){
		if (mMediaPlayer == null) {
			return false;
		}
		return imgView.equals(mMediaPlayer.getView());
	}
	
	/**
	 * The player is built on first use after each stop, on the stream that earphone mode chooses,
	 * and the stream is set before prepare. When playback completes, stopMusic clears the player.
	 */
	final void playMusic(String filePath,ImageView imgView,boolean isGroup) {
		if (mMediaPlayer == null)
		{
			mMediaPlayer = new ChatMediaPlayer();
			// earphone mode plays on the earpiece, otherwise on the speaker
			mMediaPlayer.setAudioStreamType(new BigAntConfigs(mContext).mEarPhone ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
		}
		try {
			// On a new player this goes from idle to prepared to started; any exception is only
			// printed, and the icon view is not recorded.
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start(imgView, isGroup);
			// The completion listener is set after start, and on completion stopMusic releases the
			// player, so the next play builds a new one.
			mMediaPlayer
	    			.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    				@Override
	    				public void onCompletion(MediaPlayer mp) {
	    					stopMusic();
	    				}
	    			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Media player that remembers the icon view of the voice message being played.
	class ChatMediaPlayer extends MediaPlayer {

		/**
		 * The icon view passed to the last start call, read by isTheSameView to decide whether a
		 * press toggles or switches clips.
		 */
		private ImageView mView;

		ImageView getView() {
			return mView;
		}

		void start(ImageView imgView, boolean isGroup) {
			mView = imgView;
			start();
		}

	}
	
	/**
	 * Stops only if playing, always releases, and sets the field to null in finally, so even a
	 * failing release leaves no old player behind; exceptions are dropped.
	 */
	public void stopMusic(){
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
			}
		} catch (Exception e) {
		} finally {
			mMediaPlayer = null;
		}
	}

	/**
	 * Reads the type of the first message again before the list refreshes, because the rows read
	 * mMsgType while they are rebuilt.
	 */
	@Override
	public void notifyDataSetChanged() {

		if (mMessageList.size() != 0) {
			mMsgType = ((BTMessage) mMessageList.get(0)).getType();
		}
		super.notifyDataSetChanged();
	}

	public void setMessageList(List list) {
		mMessageList = list;
	}
	

	/**
	 * Sets the default image first, then either a cached bitmap or one that is decoded, scaled and
	 * cached by path; any failure leaves the default image.
	 */
	private void displayImage(ImageView image, String imagePath) {
		try {
			Bitmap bitmap = null;
			// The constructor always creates the cache; the fallback here has no sizeOf, so it
			// would count entries instead of kilobytes.
			if (mMemoryCache != null) {
				bitmap = (Bitmap) mMemoryCache.get(imagePath);
			}
			else
			{
				int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
				mMemoryCache = new LruCache(maxMemory / 6);
			}
			image.setImageResource(R.drawable.image_default);
			if (bitmap == null) {
				// Reading only the bounds gives the pixel size without allocating the full bitmap.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) (mContext)).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int srcHeight = options.outHeight;
				int srcWidth = options.outWidth;
				// The target box is half the screen in each direction; on a 1080x1920 display it
				// is 540 by 960.
				int destWidth = (int) (metrics.widthPixels * 0.5);
				int destHeight = (int) (metrics.heightPixels * 0.5);
				int widthRatio = 1;
				// Megapixels in units of 1024*1024; the sample factor grows linearly with this,
				// not by powers of two, and stays 1 at 1.5 or below.
				float imageSize = (srcHeight * srcWidth) * 1F / (1024 * 1024);
				if (imageSize > 1.5) {
					widthRatio = (int) (imageSize / 1.5);
				}					
				// Example: 4000x3000 is 11.44, so the factor is (int)(11.44/1.5) = 7 and the
				// expected decoded size is 571 by 428.
				srcHeight = srcHeight / widthRatio;
				srcWidth = srcWidth / widthRatio;
				bitmap = getSampleSize(imagePath, srcHeight, srcWidth,destHeight, destWidth, widthRatio);	
				// A null result is still passed to put; the display step below then falls back to
				// the default image.
				mMemoryCache.put(imagePath, bitmap);
			}
			if (bitmap != null)
			{
				image.setImageBitmap(bitmap);
			}
			else
			{
			image.setImageResource(R.drawable.image_default);
			}
		} catch (Exception e) {
			e.printStackTrace();
			image.setImageResource(R.drawable.image_default);
		}
	}
	
	/**
	 * Decodes the file with inSampleSize set to widthRatio, then draws it scaled onto a new bitmap
	 * that fits the target box and keeps the aspect ratio.
	 */
	private Bitmap getSampleSize(String imagePath, int srcHeight, int srcWidth, int destHeight, int destWidth, int widthRatio)
	{
		float scaleWidth = 0;
		float scaleHeight = 0;
		Matrix m = null;
		Bitmap bitmap = null;
		Canvas canvas = null;				
		// Compares how much each side overshoots the box in percent and fits the side that
		// overshoots more; the other side is then computed from the aspect ratio and rounded.
		if (srcHeight *100 / destHeight > srcWidth * 100 / destWidth) {
			scaleWidth = scaleHeight = (float) destHeight / srcHeight;
			// For 428 high and 571 wide in 960 by 540: 44 is not above 105, so the width decides,
			// the scale is 540/571 = 0.946, and the height becomes (int)(404.8 + 0.5) = 405.
			destWidth = (int)((float)destHeight / srcHeight * srcWidth + 0.5);
			
		} else {
			scaleWidth = scaleHeight = (float) destWidth / srcWidth;
			destHeight = (int)((float)destWidth / srcWidth * srcHeight + 0.5 );
		}
		
		// If either target side works out to zero or less, no canvas is made and the decoded
		// bitmap is returned without scaling.
		if (destWidth > 0 && destHeight > 0) {
			bitmap = Bitmap.createBitmap(destWidth, destHeight,Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			m = new Matrix();
			m.postScale(scaleWidth, scaleHeight);
		}
		BitmapFactory.Options destOptions = new BitmapFactory.Options();
		// The same factor as in displayImage, so the decode should come out close to the size the
		// scale was computed for.
		destOptions.inSampleSize = widthRatio;
		Bitmap srcMap = BitmapFactory.decodeFile(imagePath, destOptions);
		// After drawing, the decoded source is recycled, because only the scaled copy is returned
		// and cached.
		if (bitmap != null) {
			canvas.drawBitmap(srcMap, m, null);
			srcMap.recycle();
		} else {
			bitmap = srcMap;
		}
		return bitmap;		
	}

}
