/*
 * Loads an animation description from a compressed resource and draws it with one image per
 * action. loadWithImageNames loads the images, fromResource reads the resource bytes, fromBytes
 * decompresses them, and fromStream parses the records in a fixed order. A module is a list of
 * parts, and each part points to a source rectangle (action, frame) in frameParts, drawn from
 * images[action]. A piece is a sequence of module ids. drawFrame goes from piece and frame to a
 * module, then drawModule draws each of its parts. Every draw path ends by resetting the clip to a
 * 240 by 320 rectangle at the origin.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationData {
	
	public short pieceCount;
	public byte actionCount;
	
	public short moduleCount;
	
	public int height;
	public int width;
	
	/**
	 * frameParts[action][frame] is the source rectangle of a part inside images[action]; the outer
	 * array has actionCount entries and each inner one has actionFrameCounts[action].
	 */
	public FrameRect[][] frameParts;
	public short[] actionFrameCounts;
	
	/**
	 * Indexed by the module ids stored in pieces, and directly by drawAction.
	 */
	public ActionModule[] modules;
	/**
	 * Each piece lists, per frame, the module to draw and an offset.
	 */
	public Piece[] pieces;
	
	public Image[] images;
	
	private AnimationData() {
		
	}
	
	/**
	 * Image i is loaded with palette i when paletteNames is given, so paletteNames must be at
	 * least as long as imageNames. The number of names must equal the action count stored in the
	 * data, or parsing fails.
	 */
	public static AnimationData loadWithImageNames(String path, String[] imageNames, String[] paletteNames) {
		Image[] images = new Image[imageNames.length];
		
		for (int i = 0; i < imageNames.length; i++) {
			if (paletteNames == null) {
				images[i] = Game.loadImage(imageNames[i], 3, null);
			} else {
				images[i] = Game.loadImage(imageNames[i], 3, paletteNames[i]);
			}
		}
		return fromResource(path, images);
	}
	
	/**
	 * Any exception from decompressing or parsing is printed, and null is returned instead.
	 */
	private static AnimationData fromBytes(byte[] b, Image[] images) {
		try {
			b = Decompressor.decompress(b);
			ByteArrayInputStream input = new ByteArrayInputStream(b);
			return fromStream(input, images);
		} catch (Exception e) {
			GameUtil.printError(e);
		}
		return null;
	}
	
	/**
	 * Returns null if the resource is missing or unreadable. A missing resource makes
	 * getResourceAsStream return null, and readAllBytes then fails inside the try block.
	 */
	public static AnimationData fromResource(String path, Image[] images) {
		try {
			return fromBytes(GameUtil.readAllBytes("".getClass().getResourceAsStream(path)), images);
		} catch (Exception e) {
			GameUtil.printError(e);
		}
		return null;
	}
	
	/**
	 * Fields are read strictly in this order: per-action frame rectangles, then modules, then
	 * size, then pieces. Reading one field out of order shifts every later value.
	 */
	private static AnimationData fromStream(InputStream input, Image[] images) {
		try {
			AnimationData data = new AnimationData();
			
			DataInputStream in = new DataInputStream(input);
			
			byte actionCount = in.readByte();
			data.actionCount = actionCount;
			
			// One image is needed per action, because drawModule draws a part of action a from
			// images[a].
			if (actionCount != images.length) {
				throw new Exception("Action Image Num Error");
			}
			
			data.actionFrameCounts = new short[actionCount];
			data.frameParts = new FrameRect[actionCount][];
			
			for (int i = 0; i < actionCount; i++) {
				data.actionFrameCounts[i] = in.readShort();
				data.frameParts[i] = new FrameRect[data.actionFrameCounts[i]];
				
				// Each frame record takes 6 bytes: signed short x and y, then width and height as
				// unsigned bytes (0 to 255).
				for (int frame = 0; frame < data.actionFrameCounts[i]; frame++) {
					data.frameParts[i][frame] = new FrameRect();
					data.frameParts[i][frame].x = in.readShort();
					data.frameParts[i][frame].y = in.readShort();
					
					data.frameParts[i][frame].width = in.readByte() & 0xFF;
					data.frameParts[i][frame].height = in.readByte() & 0xFF;
				}
			}
			
			data.moduleCount = in.readShort();
			data.modules = new ActionModule[data.moduleCount];
			
			for (int i = 0; i < data.moduleCount; i++) {
				// The part count is an unsigned byte, so a module holds 0 to 255 parts. Each part
				// record is a byte image/action index, a short frame, a byte transform and short
				// x/y offsets.
				short parts = (short) (in.readByte() & 0xFF);
				data.modules[i] = new ActionModule(parts);
				
				ActionModule module = data.modules[i];
				
				for (int ii = 0; ii < module.partCount; ii++) {
					module.partImages[ii] = in.readByte();
					module.partFrames[ii] = in.readShort();
					
					module.partTransforms[ii] = in.readByte();
					
					module.partOffsetX[ii] = in.readShort();
					module.partOffsetY[ii] = in.readShort();
				}
				
				// Attack boxes are optional: a boolean flag, then an int count, then four shorts
				// per box. When the flag is false the field is not assigned here.
				boolean hasAttackBoxes = in.readBoolean();
				if (hasAttackBoxes) {
					int attackCount = in.readInt();
					module.attackBoxes = new FrameRect[attackCount];
					for (int i1 = 0; i1 < attackCount; i1++) {
						module.attackBoxes[i1] = new FrameRect();
						module.attackBoxes[i1].x = in.readShort();
						module.attackBoxes[i1].y = in.readShort();
						module.attackBoxes[i1].width = in.readShort();
						module.attackBoxes[i1].height = in.readShort();
					}
				}
				
				// Collision boxes use the same flag, count and four-shorts layout as attack boxes.
				boolean hasCollisionBoxes = in.readBoolean();				
				if (hasCollisionBoxes) {
					int collisionCount = in.readInt();
					module.collisionBoxes = new FrameRect[collisionCount];
					for (int i1 = 0; i1 < collisionCount; i1++) {
						module.collisionBoxes[i1] = new FrameRect();
						module.collisionBoxes[i1].x = in.readShort();
						module.collisionBoxes[i1].y = in.readShort();
						module.collisionBoxes[i1].width = in.readShort();
						module.collisionBoxes[i1].height = in.readShort();
					}
				}
				
				// Bounds are read for every module, whatever the two flags were.
				module.bounds.x = in.readShort();
				module.bounds.y = in.readShort();
				module.bounds.width = in.readShort();
				module.bounds.height = in.readShort();
			}
			
			// The overall width is used by drawModule to mirror part offsets when flipping.
			data.width = in.readByte() & 0xFF;
			data.height = in.readByte() & 0xFF;
			
			data.pieceCount = in.readShort();
			data.pieces = new Piece[data.pieceCount];
			
			for (int i = 0; i < data.pieceCount; i++) {
				// A piece's frame count is also an unsigned byte; each frame record is a module id
				// plus x and y offsets.
				short frameCount = (short) (in.readByte() & 0xFF);
				data.pieces[i] = new Piece(frameCount);
				
				Piece piece = data.pieces[i];
				
				for (int ii = 0; ii < piece.frameCount; ii++) {
					piece.moduleIds[ii] = in.readShort();
					piece.offsetsX[ii] = in.readShort();
					piece.offsetsY[ii] = in.readShort();
				}
			}
			
			// Bytes after the last piece are not read.
			in.close();
			input.close();
			
			data.images = images;
			
			return data;
		} catch (Throwable t) {
			// Rethrown unchanged, so fromBytes can catch it and return null.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * After release, draws skip every part but still reset the clip.
	 */
	public void releaseImages() {
		this.images = null;
	}
	
	/**
	 * Parts whose action or frame index is at or beyond the loaded counts are skipped instead of
	 * drawn. A null module draws nothing.
	 */
	private void drawModule(Graphics g, ActionModule module, int x, int y, boolean flip) {
		if (module != null) {
			for (int i = 0; i < module.partCount; i++) {
				byte action = module.partImages[i];
				short frame = module.partFrames[i];
				
				if (action >= this.actionCount || frame >= this.actionFrameCounts[action]) {
					continue;
				}
				
				FrameRect part = this.frameParts[action][frame];
				
				int offsetX = module.partOffsetX[i];
				int transform = module.partTransforms[i];
				if (flip) {
					// Mirrors the part across the animation width. Example: width 40, offset 5,
					// part width 10 gives -5 - 10 + 40 = 25, so the span 5..15 becomes 25..35,
					// reflected about x = 20.
					offsetX = -module.partOffsetX[i] - part.width + this.width;
					// When flipped, the part's transform is remapped so the image itself is also
					// mirrored.
					transform = GameUtil.mapTransform(module.partTransforms[i]);
				}
				
				if (this.images != null) {
					GameUtil.drawRegionTransformed(g, this.images[action], part.x, part.y, part.width, part.height, transform, x + offsetX, y + module.partOffsetY[i]);
				}
			}
		}
		// drawRegionTransformed leaves the clip narrowed to the last part, so it is widened again
		// here.
		g.setClip( 0, 0, 240, 320);
	}
	
	/**
	 * The module index is not range-checked here, unlike the piece and frame in drawFrame.
	 */
	public void drawAction(Graphics g, int module, int x, int y, boolean flip) {
		this.drawModule(g, this.modules[module], x, y, flip);
		g.setClip( 0, 0, 240, 320);
	}
	
	/**
	 * Out-of-range piece and frame indices are clamped to the nearest valid one. Example: frame 7
	 * on a 5-frame piece draws frame 4.
	 */
	public void drawFrame(Graphics g, int piece, int frame, int x, int y, boolean flip) {
		if (piece < 0) {
			piece = 0;
		} else if (piece >= this.pieces.length) {
			piece = this.pieces.length - 1;
		}
		
		if (frame < 0) {
			frame = 0;
		} else if (frame >= this.pieces[piece].moduleIds.length) {
			frame = this.pieces[piece].moduleIds.length - 1;
		}
		
		this.drawModule(g, this.modules[this.pieces[piece].moduleIds[frame]], x, y, flip);
		g.setClip( 0, 0, 240, 320);
	}
	
	/**
	 * Uses the same clamping as drawFrame, so a piece index beyond the end reports the last
	 * piece's frame count.
	 */
	public int getPieceLength(int piece) {
		if (piece < 0) {
			piece = 0;
		}
		
		if (piece > this.pieces.length - 1) {
			piece = this.pieces.length - 1;
		}
		
		return this.pieces[piece].frameCount;
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
