/*
 * Parses a binary sprite description from a classpath resource and paints its current frame onto a
 * MIDP Graphics, using rectangles of a shared Image. Regions are source rectangles in the image.
 * Parts place regions with a position and a transform. Frames list sub-frames that each name a
 * part, plus one action transform for the whole frame. Callers pick a frame and step through it
 * with the setters and next methods, set offsetX and offsetY, then call paint. Any exception while
 * parsing is printed and leaves loaded false, so paint then draws nothing.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

	// composition of a part's own transform with the frame's transform
	public int[][] transforms ={
		{0,1,2,3,4,5,6,7},
		{1,0,3,2,5,4,7,6},
		{2,3,0,1,6,7,4,5},
		{3,2,1,0,7,6,5,4},
		{4,6,5,7,0,2,1,3},
		{5,7,4,6,1,3,0,2},
		{6,4,7,5,2,0,3,1},
		{7,5,6,4,3,1,2,0}
	};
	/**
	 * Only column 2 is read, by mapAction; that column pairs actions 0 and 2, 1 and 3, 4 and 5, 6
	 * and 7, so mapping twice restores the original.
	 */
	public int[][] transformMap ={
		{6,5,2,1},
		{7,4,3,0},
		{4,7,0,3},
		{5,6,1,2},
		{1,2,5,6},
		{0,3,4,7},
		{3,0,7,4},
		{2,1,6,5}
	};
	/**
	 * Each frame is [length, subCount, action, then subCount part indexes, or subCount pairs when
	 * compact].
	 */
	public int[][] frames;
	public int frameCount;
	/**
	 * Each part is [length, placementCount, extraCount, then quads of region index, x, y,
	 * transform]; for example, 2 placements and 1 extra quad give length 3 + 8 + 4 = 15.
	 */
	public int[][] parts;
	public int partCount;
	/**
	 * Each region is a source x, y, width and height in image.
	 */
	public int[][] regions;
	public int regionCount;
	public int frameIndex;
	public int subIndex;
	public Image image;
	/**
	 * Added to every placement position; for frames with a non-zero action it is also the point
	 * the parts are mirrored or rotated around.
	 */
	public int offsetX;
	public int offsetY;
	public boolean loaded;
	public byte flags;
	public boolean compact;

	public Sprite(String spriteFile, Image image) {
		try {
			InputStream in = this.getClass().getResourceAsStream(spriteFile);
			DataInputStream dis = new DataInputStream(in);
			int magic = dis.readInt();
			// "SPRX"
			if (magic != 0x53505258) {
				throw (new Exception("invalid SpriteX format\n"));
			}
			flags = dis.readByte();
			// Bit 0 selects the compact frame layout, in which every sub-frame takes two ints.
			if ((flags & 1) != 0) {
				compact = true;
			}
			regionCount = dis.readInt();
			regions = new int[regionCount][4];
			for (int r = 0; r < regionCount; r++) {
				regions[r][0] = dis.readInt();
				regions[r][1] = dis.readInt();
				regions[r][2] = dis.readInt();
				regions[r][3] = dis.readInt();
			}
			partCount = dis.readInt();
			parts = new int[partCount][];
			for (int p = 0; p < partCount; p++) {
				// This local hides the field and counts this part's placements only.
				int regionCount = dis.readInt();
				int extraCount = dis.readInt();
				int length = (3 + (regionCount * 4) + extraCount * 4);
				parts[p] = new int[length];
				parts[p][0] = length;
				parts[p][1] = regionCount;
				parts[p][2] = extraCount;
				int pos = 3;
				for (int k = 0; k < regionCount; k++) {
					parts[p][0 + pos] = dis.readInt();
					parts[p][1 + pos] = dis.readInt();
					parts[p][2 + pos] = dis.readInt();
					parts[p][3 + pos] = dis.readInt();
					pos += 4;
				}
				for (int k = 0; k < extraCount; k++) {
					parts[p][0 + pos] = dis.readInt();
					parts[p][1 + pos] = dis.readInt();
					parts[p][2 + pos] = dis.readInt();
					parts[p][3 + pos] = dis.readInt();
					pos += 4;
				}
			}
			frameCount = dis.readInt();
			frames = new int[frameCount][];
			if (compact) {
				for (int f = 0; f < frameCount; f++) {
					int subCount = dis.readInt();
					// For example, subCount 3 gives 3 + 3 * 2 = 9 ints.
					int length = 3 + subCount * 2;
					frames[f] = new int[length];
					frames[f][0] = length;
					frames[f][1] = subCount;
					frames[f][2] = dis.readInt();
					int pos = 3;
					for (int k = 0; k < subCount; k++) {
						frames[f][pos] = dis.readInt();
						frames[f][pos + 1] = dis.readInt();
						pos += 2;
					}
				}
			} else {
				for (int f = 0; f < frameCount; f++) {
					int subCount = dis.readInt();
					int length = 3 + subCount;
					frames[f] = new int[length];
					frames[f][0] = length;
					frames[f][1] = subCount;
					frames[f][2] = dis.readInt();
					int pos = 3;
					for (int k = 0; k < subCount; k++) {
						frames[f][pos] = dis.readInt();
						pos++;
					}
				}
			}
			this.image = image;
			loaded = true;
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setFrame(int frame) {
		if (frame < 0 || frame >= frameCount) {
			throw (new IndexOutOfBoundsException());
		}
		frameIndex = frame;
		subIndex = 0;
	}

	/**
	 * Keeps subIndex, so the caller must make sure it is below the new frame's sub-frame count
	 * before paint or nextSubFrame.
	 */
	public final void setFrameRaw(int frame) {
		if (frame < 0 || frame >= frameCount) {
			throw (new IndexOutOfBoundsException());
		}
		frameIndex = frame;
	}

	public final void setSubFrame(int sf) {
		if (sf < 0 || sf >= getSubFrameCount()) {
			throw (new IndexOutOfBoundsException());
		}
		subIndex = sf;
	}

	/**
	 * Rewrites the stored action in frames, so the change persists for every later paint of this
	 * frame.
	 */
	public final void mapAction() {
		int action = frames[frameIndex][2];
		frames[frameIndex][2] = transformMap[action][2];
	}

	/**
	 * Unlike setFrame, this performs no range check, so the caller must keep frameIndex below
	 * frameCount.
	 */
	public final void nextFrame() {
		frameIndex++;
		subIndex = 0;
	}

	public final void nextSubFrame() {
		// Wraps around: with 4 sub-frames, index 3 becomes 0; the frame needs at least one
		// sub-frame for the modulo.
		subIndex = (subIndex + 1) % getSubFrameCount();
	}

	public final int getSubFrameCount() {
		return frames[frameIndex][1];
	}

	public final void paint(Graphics graphics) {
		if (graphics == null) {
			throw (new NullPointerException());
		}
		if (loaded) {
			// Action 0 draws the placements as stored; actions 1 to 7 pick a column of transforms
			// and move each placement.
			int action = frames[frameIndex][2];
			if (action == 0) {
				// The sub-frame value (the first of a compact pair) is an index into parts, and each
				// part is drawn as a group of regions.
				int part = frames[frameIndex][3 + (compact ? 2 * subIndex : subIndex)];
				int count = parts[part][1];
				int pos = 3;
				for (int k = 0; k < count; k++) {
					int region = parts[part][0 + pos];
					int x = parts[part][1 + pos] + offsetX;
					int y = parts[part][2 + pos] + offsetY;
					int trans = parts[part][3 + pos];
					int srcX = regions[region][0];
					int srcY = regions[region][1];
					int width = regions[region][2];
					int height = regions[region][3];
					drawRegion(graphics, image, srcX, srcY, width, height, trans, x, y, 0);
					pos += 4;
				}
			} else {
				int part = frames[frameIndex][3 + (compact ? 2 * subIndex : subIndex)];
				int count = parts[part][1];
				int pos = 3;
				for (int k = 0; k < count; k++) {
					int region = parts[part][0 + pos];
					int x = parts[part][1 + pos] + offsetX;
					int y = parts[part][2 + pos] + offsetY;
					int trans = parts[part][3 + pos];
					int srcX = regions[region][0];
					int srcY = regions[region][1];
					int width = regions[region][2];
					int height = regions[region][3];
					// dx and dy are the placement offsets from the origin, negated.
					int dx = offsetX - x;
					int dy = offsetY - y;
					int newTrans = transforms[trans][action];
					// move the part to match the frame's mirroring/rotation around the origin
					switch (action) {
					case 1:
						y = offsetY - (height - dy);
						break;
					// For example, offsetX 100, a part x of 4 and width 10 give a stored x of 104
					// and dx -4, so the new x is 86; the span 86 to 96 mirrors 104 to 114 about
					// 100.
					case 2:
						x = offsetX - (width - dx);
						break;
					case 3:
						x = offsetX - (width - dx);
						y = offsetY - (height - dy);
						break;
					case 4:
						// Axes swap here: the new x is offsetX plus the part's y, and the new y is
						// offsetY plus the part's x.
						x = offsetX - dy;
						y = offsetY - dx;
						break;
					case 5:
						x = offsetX - (height - dy);
						y = offsetY - dx;
						break;
					case 6:
						x = offsetX - dy;
						y = offsetY - (width - dx);
						break;
					case 7:
						x = offsetX - (height - dy);
						y = offsetY - (width - dx);
					}
					drawRegion(graphics, image, srcX, srcY, width, height, newTrans, x, y, 0);
					pos += 4;
				}
			}
		}
	}
	
	private static void 
	drawRegion(Graphics graphics,Image image,int x_src,int y_src,int src_width,int src_height,int transform,int x_dest,int y_dest,int anchor)
	 {  
		 // MIDP treats an anchor of 0 as TOP | LEFT, and transform must be one of the eight values
		 // 0 to 7.
		 graphics.drawRegion(image, x_src, y_src, src_width,
				 src_height, transform, x_dest, y_dest, anchor);
	 }
}
