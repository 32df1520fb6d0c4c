/*
 * Mirrors the text of an input box as an ordered list of blocks (plain text, @ mentions and #
 * topics), each with the start position and length of the span it covers, so the text can be
 * turned into BTF items. changeToBTF takes one text change (start, before, count): deleteChars
 * first drops the replaced range, then addChars records the inserted characters, splitting text
 * blocks when a mention is added. While the list is empty, plain typing is ignored; blocks appear
 * once a mention mode starts. initBtfMgr must run before getBtfString or getBtfItems, which read
 * the manager it builds. getDelCount and getNewSelection let the caller treat a mention as one
 * unit when deleting or placing the cursor.
 */
package com.seldara.bigant.utilites;

import android.text.TextUtils;

import com.seldara.bigant.btf.BigAntBTFAT;
import com.seldara.bigant.btf.BigAntBTFItem;
import com.seldara.bigant.btf.BigAntBTFManager;
import com.seldara.bigant.btf.BigAntBTFSharp;
import com.seldara.bigant.btf.BigAntBTFText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BTAtSharp {
	// 缓存这种特定字符格式的数据
	private List mBTFList = new ArrayList();

	/**
	 * This stays null until initBtfMgr runs; getBtfString and getBtfItems dereference it.
	 */
	private BigAntBTFManager mBtfMgr;

	public void clear() {
		mBTFList.clear();
	}

	public final static int MODE_NOMAL = 0;

	public final static int MODE_AT = 1;

	/**
	 * MODE_SHARP equals 2, the value the comment in changeToBTF gives for # mode.
	 */
	public final static int MODE_SHARP = MODE_AT << 1;

	public static final String TAG = "BTCatchAT";

	/** 一段文本、@或#在输入框中的位置和长度 */
	class BTFSet {
		public int mStartPos;
		/**
		 * For an @ or # block the length includes the one prefix character, so it is the mention
		 * text length plus 1.
		 */
		public int mLength;
		public BigAntBTFItem mItem;
	}

	/**
	 * Holds cursor or selection bounds; when mStart equals mEnd it is a plain cursor.
	 */
	public class BTSelection {
		public int mStart;
		public int mEnd;
	}

	/**
	 * Records count characters inserted at start in s, after deleteChars has already run. It walks
	 * a snapshot (ls) so the real list can take new blocks during the loop. The block holding
	 * start is extended or split, and blocks after start shift right by count. In @/# mode,
	 * catched is the mention text, and the character at start-1 is taken to be the trigger typed
	 * earlier.
	 */
	private void addChars(CharSequence s, int start, int count, int mode,
			String catched) {
		// With nothing inserted or a negative position, the blocks are left unchanged.
		if (count == 0 || start < 0)
			return;
		String changed = s.subSequence(start, start + count).toString();
		List ls = new LinkedList();
		ls.addAll(mBTFList);
		for (Object objBTF : ls) {
			BTFSet btfSet = (BTFSet) objBTF;
			// This matches only the block whose span contains start; insertion exactly at a
			// block's end is handled after the loop.
			if (start >= btfSet.mStartPos
					&& start < btfSet.mStartPos + btfSet.mLength) {
				switch (mode) {
				case MODE_NOMAL:
					if (btfSet.mItem instanceof BigAntBTFText) {
						BigAntBTFText btfText = (BigAntBTFText) btfSet.mItem;

						// For example, a block at 4 holding abc, with x typed at 4, becomes xabc
						// of length 4.
						if (start == btfSet.mStartPos) {
							btfText.mContent = changed + btfText.mContent;
						} else {
							// For example, a block at 4 holding abcd, with x typed at 6, splits
							// into ab and cd and becomes abxcd.
							String contentBefore = btfText.mContent.substring(
									0, start - btfSet.mStartPos);
							String contentAfter = btfText.mContent
									.substring(start - btfSet.mStartPos);
							btfText.mContent = contentBefore + changed
									+ contentAfter;
						}
						btfSet.mLength = btfText.mContent.length();
					} else if (btfSet.mItem instanceof BigAntBTFAT
							|| btfSet.mItem instanceof BigAntBTFSharp) {
						// 在@或#块中输入时，新字符并入前一个文本块，否则单独作为文本块插在它前面
						int indexOf = ls.lastIndexOf(btfSet);
						// The snapshot index gives the neighbour in on-screen order. At index 0
						// there is no neighbour, so the code falls through and creates a new text
						// block.
						if (indexOf != 0) {
							BTFSet preBtfSet = (BTFSet) ls.get(indexOf - 1);
							if (preBtfSet.mItem instanceof BigAntBTFText) {
								BigAntBTFText btfText = (BigAntBTFText) preBtfSet.mItem;
								String locBuffer = btfText.mContent;

								btfText.mContent = locBuffer + changed;
								preBtfSet.mLength = btfText.mContent.length();
								// The mention moves right past the appended text. This break
								// leaves the switch, not the loop, so later blocks are still
								// shifted.
								btfSet.mStartPos += count;

								break;
							}
						}

						BigAntBTFText btfText = new BigAntBTFText(changed);
						// The index is taken from the real list, so the new text block lands
						// directly before the mention there.
						int idx = mBTFList.indexOf(btfSet);

						BTFSet set = new BTFSet();
						set.mItem = btfText;
						set.mStartPos = start;
						set.mLength = count;
						btfSet.mStartPos += count;
						mBTFList.add(idx, set);
					}
					break;
				case MODE_AT:
				case MODE_SHARP:
					if (btfSet.mItem instanceof BigAntBTFText) {
						BigAntBTFText btfText = (BigAntBTFText) btfSet.mItem;

						// Typing the mention at the very start of a text block only prepends; no
						// mention block is built in this branch.
						if (start == btfSet.mStartPos) {
							btfText.mContent = changed + btfText.mContent;
							btfSet.mLength = btfText.mContent.length();
							break;
						} else {
							// contentBefore stops one character short of start, leaving out the
							// trigger, which becomes part of the mention. For example, a block at
							// 0 holding ab@cd, with a 3-character mention at 3, gives ab, then a
							// mention at 2 of length 4, then cd at 6.
							String contentBefore = btfText.mContent.substring(
									0, start - btfSet.mStartPos - 1);
							String contentAfter = btfText.mContent
									.substring(start - btfSet.mStartPos);
							// pos is the slot just after the text block. It drops by one when that
							// block is removed, so the mention takes its place.
							int pos = mBTFList.indexOf(btfSet) + 1;
							if (!TextUtils.isEmpty(contentBefore)) {
								btfText.mContent = contentBefore;
								btfSet.mLength = contentBefore.length();
							} else {
								mBTFList.remove(btfSet);
								pos--;
							}

							if (mode == MODE_AT) {
								BigAntBTFAT item = new BigAntBTFAT(catched);
								BTFSet set = new BTFSet();
								set.mItem = item;
								set.mStartPos = start - 1;
								// 包涵一个@符号长度
								set.mLength = count + 1;
								mBTFList.add(pos, set);
							} else if (mode == MODE_SHARP) {
								BigAntBTFSharp item = new BigAntBTFSharp(catched);
								BTFSet set = new BTFSet();
								set.mItem = item;
								set.mStartPos = start - 1;
								// 包涵一个#符号长度
								set.mLength = count + 1;
								mBTFList.add(pos, set);
							}

							// The rest of the split text block follows the mention as its own
							// block.
							if (!TextUtils.isEmpty(contentAfter)) {
								BigAntBTFText nextBtfText = new BigAntBTFText(
										contentAfter);
								BTFSet set = new BTFSet();
								set.mItem = nextBtfText;
								set.mStartPos = start + count;
								set.mLength = nextBtfText.mContent.length();
								mBTFList.add(pos + 1, set);
							}
							break;
						}
					} else if (btfSet.mItem instanceof BigAntBTFAT
							|| btfSet.mItem instanceof BigAntBTFSharp) {
						// Typing inside an existing mention while in mention mode puts the new
						// text in a separate block in front of it.
						BigAntBTFText btfText = new BigAntBTFText(changed);
						int idx = mBTFList.indexOf(btfSet);

						BTFSet set = new BTFSet();
						set.mItem = btfText;
						set.mStartPos = start;
						set.mLength = count;
						mBTFList.add(idx, set);
						btfSet.mStartPos += count;
					}
					break;
				default:
					break;
				}
			} else if (btfSet.mStartPos > start) {
				btfSet.mStartPos += count;
			}
		}

		// With no blocks yet, a mention splits the whole string s into text before the trigger,
		// the mention itself, and text after it. In normal mode nothing is recorded.
		if (mBTFList.size() == 0) {
			if (mode == MODE_AT || mode == MODE_SHARP) {
				String total = s.toString();
				String contentBefore = total.substring(0, start - 1);
				if (!TextUtils.isEmpty(contentBefore)) {
					BTFSet set = new BTFSet();
					BigAntBTFText btfText = new BigAntBTFText(contentBefore);
					set.mItem = btfText;
					set.mLength = contentBefore.length();
					set.mStartPos = 0;
					mBTFList.add(set);
				}

				if (mode == MODE_AT) {
					BTFSet set = new BTFSet();
					BigAntBTFAT item = new BigAntBTFAT(catched);
					set.mItem = item;
					set.mLength = count + 1;
					set.mStartPos = start - 1;
					mBTFList.add(set);
				} else if (mode == MODE_SHARP) {
					BTFSet set = new BTFSet();
					BigAntBTFSharp item = new BigAntBTFSharp(catched);
					set.mItem = item;
					set.mLength = count + 1;
					set.mStartPos = start - 1;
					mBTFList.add(set);
				}

				String contentAfter = total.substring(start + count);
				if (!TextUtils.isEmpty(contentAfter)) {
					BTFSet se = new BTFSet();
					BigAntBTFText btfText = new BigAntBTFText(contentAfter);
					se.mItem = btfText;
					se.mLength = contentAfter.length();
					se.mStartPos = start + count;
					mBTFList.add(se);
				}
			}
		} else if (start >= ((BTFSet) mBTFList.get(mBTFList.size() - 1)).mStartPos
				+ ((BTFSet) mBTFList.get(mBTFList.size() - 1)).mLength) {
			BTFSet set = (BTFSet) mBTFList.get(mBTFList.size() - 1);
			if (set.mItem instanceof BigAntBTFText) {
				BigAntBTFText btfText = (BigAntBTFText) set.mItem;
				// The last character of that text block is the trigger just typed. It is cut off
				// here and counted in the mention's length instead.
				if (mode == MODE_AT) {
					btfText.mContent = btfText.mContent.substring(0,
							btfText.mContent.length() - 1);
					set.mLength = btfText.mContent.length();

					BTFSet se = new BTFSet();
					se.mItem = new BigAntBTFAT(catched);
					// 加上@前缀所占的长度
					se.mLength = count + 1;
					se.mStartPos = start - 1;
					mBTFList.add(se);
				} else if (mode == MODE_SHARP) {
					btfText.mContent = btfText.mContent.substring(0,
							btfText.mContent.length() - 1);
					set.mLength = btfText.mContent.length();

					BTFSet se = new BTFSet();
					se.mItem = new BigAntBTFSharp(catched);
					// 加上#前缀所占的长度
					se.mLength = count + 1;
					se.mStartPos = start - 1;
					mBTFList.add(se);
				} else if (mode == MODE_NOMAL) {
					btfText.mContent += changed;
					set.mLength = btfText.mContent.length();
				}
			} else if (set.mItem instanceof BigAntBTFAT
					|| set.mItem instanceof BigAntBTFSharp) {
				// Text typed after a trailing mention starts a new text block rather than joining
				// the mention.
				BTFSet set1 = new BTFSet();
				BigAntBTFText btfText = new BigAntBTFText(changed);
				set1.mItem = btfText;
				set1.mLength = changed.length();
				set1.mStartPos = start;
				mBTFList.add(set1);
			}
		}

		ls.clear();
	}

	/**
	 * Removes the range [start, start+count) from the blocks and runs before addChars. Any mention
	 * the range touches is dropped whole, text blocks are trimmed, and blocks after the range move
	 * left by count. It iterates over a copy because entries are removed from mBTFList during the
	 * walk.
	 */
	private void deleteChars(CharSequence s, int start, int count) {
		if (count == 0 || start < 0)
			return;
		int end = start + count;

		List ls = new ArrayList();
		ls.addAll(mBTFList);
		Iterator iterator = ls.iterator();

		Block: while (iterator.hasNext()) {
			BTFSet btfSet = (BTFSet) iterator.next();
			if (start >= btfSet.mStartPos
					&& start < btfSet.mStartPos + btfSet.mLength) {
				// 删除起点落在当前块中
				if (btfSet.mItem instanceof BigAntBTFAT
						|| btfSet.mItem instanceof BigAntBTFSharp) {
					mBTFList.remove(btfSet);
					continue Block;
				}

				BigAntBTFText btfText = (BigAntBTFText) btfSet.mItem;
				// When the range runs past the block's end, only the part before start is kept.
				// For example, a block at 2 holding hello, deleting from 4 onward, leaves he.
				if (end >= btfSet.mStartPos + btfSet.mLength) {
					btfText.mContent = btfText.mContent.substring(0, start
							- btfSet.mStartPos);
				} else {
					// 删除终点也在当前块中
					if (start == btfSet.mStartPos) {
						// For example, a block at 3 holding hello, deleting 3 to 5, leaves llo,
						// still at 3.
						btfText.mContent = btfText.mContent.substring(end
								- btfSet.mStartPos);
					} else if (end == btfSet.mStartPos + btfSet.mLength) {
						btfText.mContent = btfText.mContent.substring(0, start
								- btfSet.mStartPos);
					} else {
						// For example, a block at 0 holding hello, deleting 1 to 3, gives h plus
						// lo, which is hlo.
						String contentBefore = btfText.mContent.substring(0,
								start - btfSet.mStartPos);
						String contentAfter = btfText.mContent.substring(end
								- btfSet.mStartPos);
						btfText.mContent = contentBefore + contentAfter;
					}
				}

				btfSet.mLength = btfText.mContent.length();
				// 内容被删空时移除该块
				if (btfSet.mLength == 0) {
					mBTFList.remove(btfSet);
				}
			} else if (start < btfSet.mStartPos
					&& end >= btfSet.mStartPos + btfSet.mLength) {
				// case two,start in front of set and end append to the end of
				// set
				// 开始在前面，结束追加到整个块的结束
				mBTFList.remove(btfSet);
			} else if (end > btfSet.mStartPos
					&& end < btfSet.mStartPos + btfSet.mLength) {
				// A mention whose head is deleted is removed whole, like one whose start is hit.
				if (btfSet.mItem instanceof BigAntBTFAT
						|| btfSet.mItem instanceof BigAntBTFSharp) {
					mBTFList.remove(btfSet);
					continue Block;
				}
				// The head up to end is cut and the rest now begins where the deletion began. For
				// example, a block at 5 holding world, deleting 3 to 7, leaves rld at 3.
				BigAntBTFText btfText = (BigAntBTFText) btfSet.mItem;
				btfText.mContent = btfText.mContent.substring(end
						- btfSet.mStartPos);

				btfSet.mStartPos = start;
				btfSet.mLength = btfText.mContent.length();
			} else if (end <= btfSet.mStartPos) {
				// 删除区间在块之前，块的起点相应前移
				btfSet.mStartPos -= count;
			}

		}
		ls.clear();
	}

	/**
	 * Applies one edit: before characters removed at start, then count characters inserted there.
	 * The order matters because addChars assumes positions already reflect the deletion.
	 */
	public void changeToBTF(CharSequence s, int start, int before, int count,
			int mode, String catched) {
		// mode为0是普通输入，为1是@的模式，为2是#的模式
		if (mBTFList.size() != 0 || mode != MODE_NOMAL) {
			deleteChars(s, start, before);
			addChars(s, start, count, mode, catched);
		}
	}

	/**
	 * This needs initBtfMgr first; otherwise mBtfMgr is null.
	 */
	public String getBtfString() {
		return mBtfMgr.toBTFXml();
	}

	public List getBtfItems() {
		return mBtfMgr.getItemList();
	}

	/**
	 * When position is exactly the end of a mention block, returns that block's full length so the
	 * whole mention can be deleted in one step; otherwise it returns -1. For example, a mention at
	 * 3 of length 5 and position 8 gives 5.
	 */
	public int getDelCount(int position) {
		for (Object objBTF : mBTFList) {
			BTFSet btfSet = (BTFSet) objBTF;
			if (position == btfSet.mStartPos + btfSet.mLength) {
				if (btfSet.mItem instanceof BigAntBTFAT
						|| btfSet.mItem instanceof BigAntBTFSharp) {
					return btfSet.mLength;
				}
			}
		}
		return -1;
	}

	/**
	 * A fresh manager is built on each call from the blocks in list order, so it reflects the list
	 * as it stands now.
	 */
	public void initBtfMgr() {
		mBtfMgr = new BigAntBTFManager();
		for (Object objBTF : mBTFList) {
			BTFSet btfSet = (BTFSet) objBTF;
			mBtfMgr.addItem(btfSet.mItem);
		}
	}

	public boolean isEmpty() {
		return mBTFList.isEmpty();
	}

	/**
	 * Moves a cursor or selection edge that lies strictly inside a mention to the nearer edge of
	 * that mention. The split point is start + ceil(length/2). For example, a mention at 10 of
	 * length 5 splits at 13, so a cursor at 12 goes to 10 and a cursor at 13 goes to 15.
	 */
	public BTSelection getNewSelection(BTSelection selection) {
		BTSelection newSelection = new BTSelection();
		newSelection.mStart = selection.mStart;
		newSelection.mEnd = selection.mEnd;
		// For a plain cursor, only the first mention containing it is used, and the loop then
		// stops.
		if (selection.mStart == selection.mEnd) {
			Iterator iterator = mBTFList.iterator();
			while (iterator.hasNext()) {
				BTFSet btfSet = (BTFSet) iterator.next();
				if (!(btfSet.mItem instanceof BigAntBTFText)
						&& selection.mStart > btfSet.mStartPos
						&& selection.mEnd < (btfSet.mStartPos + btfSet.mLength)) {
					if (btfSet.mStartPos + ((btfSet.mLength + 1) >> 1) > selection.mStart) {
						newSelection.mStart = btfSet.mStartPos;
						newSelection.mEnd = btfSet.mStartPos;
					} else {
						newSelection.mStart = btfSet.mStartPos + btfSet.mLength;
						newSelection.mEnd = btfSet.mStartPos + btfSet.mLength;
					}
					break;
				}
			}

		} else {
			// For a range, each end is checked against every mention on its own, so both ends can
			// snap to different mentions.
			for (Object objBTF : mBTFList) {
				BTFSet btfSet = (BTFSet) objBTF;

				if (!(btfSet.mItem instanceof BigAntBTFText)) {
					if (selection.mStart > btfSet.mStartPos
							&& selection.mStart < (btfSet.mStartPos + btfSet.mLength)) {
						if (btfSet.mStartPos + ((btfSet.mLength + 1) >> 1) > selection.mStart)
							newSelection.mStart = btfSet.mStartPos;
						else
							newSelection.mStart = btfSet.mStartPos
									+ btfSet.mLength;
					}

					if (selection.mEnd > btfSet.mStartPos
							&& selection.mEnd < (btfSet.mStartPos + btfSet.mLength)) {
						if (btfSet.mStartPos + ((btfSet.mLength + 1) >> 1) > selection.mEnd)
							newSelection.mEnd = btfSet.mStartPos;
						else
							newSelection.mEnd = btfSet.mStartPos
									+ btfSet.mLength;
					}
				}

			}
		}
		return newSelection;
	}

	/** 删除位于 start 的 # 块 */
	public void removeSharpByName(CharSequence s, int start) {
		removeBlock(start, BigAntBTFSharp.class);
	}

	/** 删除位于 start 的 @ 块 */
	public void removeAtByName(CharSequence s, int start) {
		removeBlock(start, BigAntBTFAT.class);
	}

	/**
	 * Drops every block of the given type that starts exactly at start. iterator.remove is used so
	 * the list can shrink during the walk. Other blocks keep their positions.
	 */
	private void removeBlock(int start, Class type) {
		Iterator iterator = mBTFList.iterator();
		while (iterator.hasNext()) {
			BTFSet btfSet = (BTFSet) iterator.next();
			if (btfSet.mStartPos == start && type.isInstance(btfSet.mItem)) {
				iterator.remove();
			}
		}
	}
}
