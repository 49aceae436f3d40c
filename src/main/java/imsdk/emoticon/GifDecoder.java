/*
 * Parses a GIF stream byte by byte into full-size ARGB Bitmaps, each with a delay. read resets all
 * state, checks the header, then walks the contents. A graphic-control block sets disposal,
 * transparency and delay for the next image. Each image is LZW-decoded and painted onto a canvas
 * that carries over between frames. Each frame is a copy of that canvas, after which disposal
 * clears or restores it. A failure only sets status, and every loop stops on a non-OK status.
 */
package imsdk.emoticon;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF (87a/89a) into Bitmaps. read returns 0 when the stream is a GIF
 * that decoded, and non-zero for a null stream or other data (a PNG face), so the caller can fall
 * back to BitmapFactory.
 */
public final class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * This is the largest LZW code count, for 12-bit codes; it sizes the prefix, suffix and pixel
	 * stack tables.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	private InputStream in;
	private int status;
	/**
	 * When false, each emitted frame fills its unpainted (zero) pixels with the background colour.
	 */
	private boolean transparent;
	private int width;
	private int height;
	private int[] gct;
	private int bgIndex;
	/**
	 * The logical screen of width*height pixels that every image paints onto; it persists across
	 * frames, so partial images build on earlier ones.
	 */
	private int[] canvas;
	/**
	 * Holds one data sub-block; its length byte is at most 255, so 256 bytes fit any block.
	 */
	private final byte[] block = new byte[256];
	private int blockSize;
	/**
	 * Disposal, transparency, transIndex and delay come from the last graphic-control block and
	 * apply to the next image only; readImage resets them.
	 */
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	/**
	 * Index of the frame nextBitmap returned last; read resets it to 0.
	 */
	private int next;

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public int read(InputStream is) {
		frames.clear();
		delays.clear();
		next = 0;
		status = STATUS_OK;
		if (is == null) {
			return status = STATUS_OPEN_ERROR;
		}
		in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
		try {
			readHeader();
			if (status == STATUS_OK) {
				readContents();
			}
		} catch (RuntimeException e) {
			// Malformed data that overruns a table, such as a pixel index past the canvas, ends as
			// a format error instead of escaping as an exception.
			status = STATUS_FORMAT_ERROR;
		}
		try {
			// The stream the caller passed is closed whatever the outcome.
			is.close();
		} catch (IOException e) {
		}
		// A valid header with no image still fails, so a zero-frame result never returns
		// STATUS_OK.
		if (status == STATUS_OK && frames.isEmpty()) {
			status = STATUS_FORMAT_ERROR;
		}
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getImage() {
		return getFrame(0);
	}

	public Bitmap getFrame(int n) {
		return n >= 0 && n < frames.size() ? frames.get(n) : null;
	}

	/** Delay of frame n in milliseconds. */
	public int getDelay(int n) {
		return n >= 0 && n < delays.size() ? delays.get(n) : -1;
	}

	/** Frames 1, 2, ... on successive calls. */
	public Bitmap nextBitmap() {
		// next starts at 0, so the first call returns frame 1 (the second frame); past the end it
		// returns null.
		next++;
		return getFrame(next);
	}

	private int readByte() {
		try {
			// At end of stream the -1 is returned and the error flagged; an IOException yields 0
			// instead.
			int b = in.read();
			if (b < 0) {
				status = STATUS_FORMAT_ERROR;
			}
			return b;
		} catch (IOException e) {
			status = STATUS_FORMAT_ERROR;
			return 0;
		}
	}

	private int readShort() {
		// The value is little-endian and Java evaluates the left operand first, so bytes 0x40,
		// 0x01 give 0x0140 = 320.
		return readByte() | (readByte() << 8);
	}

	private int readBlock() {
		// A length byte of 0 is a terminator and reads nothing, and -1 at end of stream also reads
		// nothing.
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				// in.read may return fewer bytes than asked, so this loops until the block is full
				// or the stream ends.
				while (n < blockSize) {
					int count = in.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (IOException e) {
			}
			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	private int[] readColorTable(int ncolors) {
		// The table always has 256 entries, so any 8-bit index is in range; entries past ncolors
		// stay 0, fully transparent.
		int[] tab = new int[256];
		for (int i = 0; i < ncolors; i++) {
			int r = readByte() & 0xff, g = readByte() & 0xff, b = readByte() & 0xff;
			// Packs an opaque ARGB value: r=0x12, g=0x34, b=0x56 gives 0xFF123456.
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	private void readHeader() {
		StringBuilder id = new StringBuilder();
		// Six bytes hold the signature and version; only the signature is checked.
		for (int i = 0; i < 6; i++) {
			id.append((char) readByte());
		}
		if (!id.toString().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		width = readShort();
		height = readShort();
		int packed = readByte();
		bgIndex = readByte();
		// The pixel aspect byte is read and ignored.
		readByte();
		if (width <= 0 || height <= 0) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if ((packed & 0x80) != 0) {
			// The table size is 2 shifted by the low three bits: 0 gives 2 colours, 7 gives 256.
			gct = readColorTable(2 << (packed & 7));
		}
		// The canvas starts all zero, that is, transparent.
		canvas = new int[width * height];
	}

	private void readContents() {
		while (status == STATUS_OK) {
			int code = readByte();
			// 0x2C starts an image and 0x21 an extension; any other byte, the trailer included,
			// ends the walk.
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				// Label 0xF9 is the graphic-control block: a packed byte, a two-byte delay in
				// hundredths of a second, then the transparent index.
				if (readByte() == 0xF9) {
					readBlock();
					int packed = block[0] & 0xff;
					dispose = (packed & 0x1c) >> 2;
					transparency = (packed & 1) != 0;
					// A delay of 5 hundredths becomes 50 ms.
					delay = ((block[1] & 0xff) | ((block[2] & 0xff) << 8)) * 10;
					transIndex = block[3] & 0xff;
				}
				// Reads the remaining sub-blocks through the zero-length terminator, for this
				// block and for any other extension alike.
				skip();
			} else {
				return;
			}
		}
	}

	private void skip() {
		do {
			readBlock();
		} while (blockSize > 0 && status == STATUS_OK);
	}

	private void readImage() {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = readByte();
		boolean interlace = (packed & 0x40) != 0;
		// A local colour table replaces the global one for this image only; with neither, the
		// image fails.
		int[] act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
		if (act == null || status != STATUS_OK) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		byte[] pixels = decodeImageData(iw * ih);
		// If LZW stopped with sub-blocks left, skip reads through to the terminator, so the next
		// byte read is a block type.
		if (blockSize > 0) {
			skip();
		}
		// Disposal 3 snapshots the canvas before drawing, so the canvas can be put back after this
		// frame is emitted.
		int[] before = dispose == 3 ? canvas.clone() : null;
		int pass = 1, inc = 8, iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			// Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th
			// from 2, then every 2nd from 1; for ih=10 the order is 0,8,4,2,6,1,3,5,7,9.
			if (interlace) {
				if (iline >= ih) {
					pass++;
					iline = pass == 2 ? 4 : pass == 3 ? 2 : 1;
					inc = pass == 2 ? 8 : pass == 3 ? 4 : 2;
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			// Rows and columns past the logical screen are clipped.
			if (line >= height) {
				continue;
			}
			for (int x = 0; x < iw && ix + x < width; x++) {
				int index = pixels[i * iw + x] & 0xff;
				// Transparent pixels leave whatever earlier frames painted.
				if (transparency && index == transIndex) {
					continue;
				}
				canvas[line * width + ix + x] = act[index];
			}
		}
		if (!transparent) {
			// The background is the global table's bgIndex colour, or opaque white without a
			// global table; only this frame's copy is filled, so the canvas keeps its zeros.
			int bg = gct != null ? gct[bgIndex] : 0xffffffff;
			int[] opaque = canvas.clone();
			for (int i = 0; i < opaque.length; i++) {
				if (opaque[i] == 0) {
					opaque[i] = bg;
				}
			}
			frames.add(Bitmap.createBitmap(opaque, width, height, Bitmap.Config.ARGB_8888));
		} else {
			frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
		}
		delays.add(delay);
		// Disposal 2 clears this image's rectangle to zero after the frame is emitted, while
		// disposal 3 puts back the snapshot.
		if (dispose == 2) {
			for (int i = 0; i < ih; i++) {
				for (int x = 0; x < iw; x++) {
					if (iy + i < height && ix + x < width) {
						canvas[(iy + i) * width + ix + x] = 0;
					}
				}
			}
		} else if (before != null) {
			canvas = before;
		}
		// Resets the graphic-control values, so an image without its own block gets no delay, no
		// transparency and no disposal.
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/** LZW decoding of one image's pixel indexes. */
	private byte[] decodeImageData(int npix) {
		byte[] pixels = new byte[npix];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] stack = new byte[MAX_STACK_SIZE + 1];
		// This is the minimum code size: with 2, clear is 4, end is 5 and the first free code is
		// 6, and codes start 3 bits wide with mask 7.
		int dataSize = readByte();
		int clear = 1 << dataSize, eoi = clear + 1, available = clear + 2;
		int oldCode = -1, codeSize = dataSize + 1, codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}
		// datum buffers unread bits LSB-first, count is the bytes left in the current sub-block,
		// top is the stack depth and pi the next pixel.
		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		while (pi < npix) {
			// The stack holds a decoded string in reverse; each loop pops one entry, and a new
			// code is read only once the stack is empty.
			if (top == 0) {
				if (bits < codeSize) {
					if (count == 0) {
						count = readBlock();
						// When the data runs out, the remaining pixels stay at index 0.
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code past the next free one, or the end code, stops decoding.
				if (code > available || code == eoi) {
					break;
				}
				// The clear code resets the width and the table to their start state.
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is a root and outputs itself.
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// This code is not in the table yet: its string is the previous string plus that
				// string's first byte.
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				// Walks the prefix links, pushing suffixes until it reaches a root.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				// Decoding stops once the table is full at 4096 entries.
				if (available >= MAX_STACK_SIZE) {
					break;
				}
				stack[top++] = (byte) first;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// When available reaches the next power of two the width grows: at 8 with mask 7,
				// codeSize becomes 4 and mask 15; growth stops at 12 bits.
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = stack[top];
		}
		return pixels;
	}
}
