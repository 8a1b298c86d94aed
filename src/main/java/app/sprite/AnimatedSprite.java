/*
 * Loads sprite sheets from '.dt' assets and plays their frame sequences as animations. A sheet
 * lists its images first: each is a '.fg' asset holding a region table followed by encoded bitmap
 * bytes. Then come the frames, each a collision box plus tile records, and then named sequences of
 * frame indices. Each sequence becomes an AnimatedSprite cached under 'sheet_key'. Cached sprites
 * and their copies share images, region tables and tile data, but each copy owns its collision
 * boxes, so mirroring one leaves the others unchanged. Callers step a sprite with advance or
 * advanceOnce, then draw it and test collides against its current frame.
 */
package app.sprite;

import game.core.HudRenderer;

import app.graphics.BitmapHolder;
import app.graphics.Renderer;

import assets.AssetLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class AnimatedSprite
{
    /**
     * Bitmaps indexed by the image index stored in each tile record; every sequence from the same
     * sheet shares this array.
     */
    private BitmapHolder[] frames;
    /**
     * One 4-byte box per frame of the sequence: left, right, top, bottom, relative to the draw
     * anchor and signed. flip rewrites these in place.
     */
    private byte[][] collisionBoxes;
    /**
     * A frame stays current for frameDelay + 1 calls to advance or advanceOnce.
     */
    private byte frameDelay;
    private byte animCount;
    /**
     * Index of the current frame within sequenceFrames and collisionBoxes, from 0 to animCount -
     * 1.
     */
    private byte currentAnim;
    /**
     * Counts calls since the last frame change. collides ignores the sprite whenever this is above
     * zero.
     */
    private byte frameCounter;
    /**
     * Region tables per image index, 4 unsigned bytes per region (x, y, width, height within the
     * bitmap). draw reaches them through the region byte of a tile.
     */
    private byte[][] frameImages;
    /**
     * Tile records for each frame of the sequence, 7 bytes per tile as the loader's comment lays
     * out.
     */
    private byte[][] sequenceFrames;
    /**
     * Sheet names already read or attempted; values are placeholders, only the keys matter.
     */
    private static Hashtable sheetsLoading = new Hashtable();
    /**
     * Master sprites keyed 'sheet_key'. load hands out copies of these after the first lookup.
     */
    private static Hashtable spritesByKey = new Hashtable();
    private static Hashtable framesByName = new Hashtable();
    private static Hashtable imageDataCache = new Hashtable();
    /**
     * 0 for normal drawing, 2 for mirrored; flip switches between the two.
     */
    private int flipMode;
    private static boolean debugMode = false;

    public static AnimatedSprite mirror(AnimatedSprite template)
    {
        // Copying first means the cached template's boxes are not negated, because copyOf
        // duplicates them before flip edits them.
        return copyOf(template).flip();
    }

    public static AnimatedSprite load(String spriteKey)
    {
        AnimatedSprite s = (AnimatedSprite) spritesByKey.get(spriteKey);

        if (s != null)
        {
            return copyOf(s);
        }
        else
        {
            // The sheet name is everything before the last underscore: 'hero_big_run' reads sheet
            // 'hero_big' and then looks up the full key. A key with no underscore, or one only at
            // index 0, skips loading and returns whatever the cache holds for it.
            int pos = spriteKey.lastIndexOf('_');
            if (pos > 0)
            {
                String sheetName = spriteKey.substring(0, pos);

                // Each sheet is read at most once. The name is marked before reading, so a missing
                // file or a failed read is not retried, and later calls just consult spritesByKey.
                if ((sheetsLoading.containsKey(sheetName) == false))
                {
                    sheetsLoading.put(sheetName, "");

                    DataInputStream input = null;
                    try
                    {
                        input = new DataInputStream(AssetLoader.openAsset("/sprite/" + sheetName + ".dt"));

                        // Signed byte: a count of 128 or more is negative and makes the array
                        // allocation throw, which lands in the catch below.
                        byte sheetCount = input.readByte();
                        BitmapHolder[] loadedFrames = new BitmapHolder[sheetCount];
                        byte[][] loadedImageData = new byte[sheetCount][];

                        for (int i = 0; i < sheetCount; i++)
                        {
                            // Images may be listed in any order; the stored index decides the
                            // slot, and it must be below sheetCount.
                            byte index = input.readByte();
                            String bmpName = input.readUTF();
                            if (imageDataCache.contains(bmpName) == true)
                            {
                                loadedImageData[index] = (byte[]) imageDataCache.get(bmpName);
                                loadedFrames[index] = (BitmapHolder) framesByName.get(bmpName);


                            }
                            else
                            {
                                byte[] imageBytes;
                                DataInputStream imgStream = new DataInputStream(AssetLoader.openAsset("/sprite/" + bmpName + ".fg"));

                                // The first byte gives the number of regions, and each region
                                // takes 4 bytes, so a count of 3 reads a 12-byte table.
                                loadedImageData[index] = new byte[imgStream.readByte() << 2];
                                imgStream.read(loadedImageData[index]);

                                // Whatever remains in the stream after the region table is treated
                                // as the encoded bitmap.
                                imageBytes = new byte[imgStream.available()];

                                imgStream.read(imageBytes);
                                imgStream.close();
                                loadedFrames[index] = BitmapHolder.decode(imageBytes, imageBytes.length);

                                imageDataCache.put(bmpName, loadedImageData[index]);
                                if (loadedFrames[index] != null)
                                {
                                    framesByName.put(bmpName, loadedFrames[index]);
                                }

                            }
                        }

                        // Frame count and indices are read unsigned, so a sheet can hold up to 255
                        // frames.
                        byte[][] frameData = new byte[input.readByte() & 0xFF][];
                        byte[][] frameBoxes = new byte[frameData.length][4];

                        for (int i = 0; i < frameData.length; i++)
                        {
                            int idx = input.readByte() & 0xFF;

                            // Box bytes in order: left, right, top, bottom, as collides and flip
                            // read them.
                            frameBoxes[idx][0] = input.readByte();
                            frameBoxes[idx][1] = input.readByte();
                            frameBoxes[idx][2] = input.readByte();
                            frameBoxes[idx][3] = input.readByte();

                            int tileCount = input.readByte() & 0xFF;
                            frameData[idx] = new byte[tileCount * 7];

                            // each tile is 7 bytes: image, region, x (2), y (2), transform
                            for (int j = 0, k = 0; j < tileCount; j++)
                            {
                                frameData[idx][k++] = input.readByte();
                                frameData[idx][k++] = input.readByte();
                                frameData[idx][k++] = input.readByte();
                                frameData[idx][k++] = input.readByte();
                                frameData[idx][k++] = input.readByte();
                                frameData[idx][k++] = input.readByte();
                                frameData[idx][k++] = input.readByte();
                            }

                        }

                        byte seqCount;
                        // The sequence count is a signed byte, so the loop runs only while it
                        // stays positive.
                        for (seqCount = input.readByte(); seqCount > 0; seqCount = (byte) (seqCount - 1))
                        {
                            String key = input.readUTF();
                            byte animCount = input.readByte();
                            byte frDelay = input.readByte();
                            // The constructor sizes sequenceFrames and collisionBoxes to this
                            // sequence's length before they are filled by frame index.
                            AnimatedSprite res = new AnimatedSprite(animCount);

                            for (int i = 0; i < animCount; i++)
                            {
                                int index = input.readByte() & 0xFF;
                                // Arrays are shared, not copied: sequences that use the same frame
                                // point at the same tile data and the same box array.
                                res.sequenceFrames[i] = frameData[index];
                                res.collisionBoxes[i] = frameBoxes[index];
                            }

                            res.frameDelay = frDelay;
                            res.frames = loadedFrames;
                            res.frameImages = loadedImageData;

                            // The key is stored with the sheet prefix, which is what the
                            // underscore split above relies on to find it again.
                            spritesByKey.put(sheetName + "_" + key, res);
                        }
                    }
                    catch (Exception e)
                    {
                        // An error partway through leaves sequences registered up to that point,
                        // so some keys of a sheet may load while others return null.
                        e.printStackTrace();
                        System.out.println("file not found " + sheetName);
                    }
                    finally
                    {
                        if (input != null)
                        {
                            try
                            {
                                input.close();
                            }
                            catch (IOException ignored)
                            {
                            }
                        }
                        System.gc();
                    }
                }
            }
        }

        // Right after a sheet is read, this returns the cached master itself rather than a copy;
        // later calls for the same key go through copyOf.
        return (AnimatedSprite) spritesByKey.get(spriteKey);
    }

    /**
     * Falls back to a mirrored copy of mirrorSource when key is not found. The mirror is cached
     * under key, so later load(key) calls return copies of it, while this first call returns the
     * cached object itself.
     */
    public static AnimatedSprite loadMirrored(String key, AnimatedSprite mirrorSource)
    {
        AnimatedSprite result = load(key);
        if ((result == null) && (mirrorSource != null))
        {
            result = mirror(mirrorSource);
            spritesByKey.put(key, result);
        }

        return result;
    }

    /**
     * Returns null for null. Images, region tables and tile data are shared with src, and
     * collision boxes are copied per frame. currentAnim, frameCounter and finished start at their
     * defaults, so a copy always begins on frame 0.
     */
    public static AnimatedSprite copyOf(AnimatedSprite src)
    {
        if (src != null)
        {
            AnimatedSprite cpy = new AnimatedSprite();
            cpy.frames = src.frames;
            cpy.sequenceFrames = src.sequenceFrames;
            cpy.collisionBoxes = new byte[src.collisionBoxes.length][];

            for (int i = 0; i < cpy.collisionBoxes.length; i++)
            {
                cpy.collisionBoxes[i] = new byte[src.collisionBoxes[i].length];

                System.arraycopy(src.collisionBoxes[i], 0, cpy.collisionBoxes[i], 0, src.collisionBoxes[i].length);
            }

            cpy.frameDelay = src.frameDelay;
            cpy.animCount = src.animCount;
            cpy.frameImages = src.frameImages;
            cpy.flipMode = src.flipMode;
            return cpy;
        }
        return null;
    }

    private AnimatedSprite(byte total)
    {
        this.animCount = total;
        this.sequenceFrames = new byte[total][];
        this.collisionBoxes = new byte[total][];
    }

    /**
     * Mirrors each box horizontally by negating its edges and swapping them: left -5, right 12
     * becomes left -12, right 5. Top and bottom stay unchanged. A byte value of -128 stays -128,
     * because its negation does not fit in a byte.
     */
    private AnimatedSprite flip()
    {
        for (int i = 0; i < this.collisionBoxes.length; i++)
        {
            byte min = this.collisionBoxes[i][0];
            byte max = this.collisionBoxes[i][1];

            this.collisionBoxes[i][0] = (byte) -max;
            this.collisionBoxes[i][1] = (byte) -min;
        }

        // Any flipMode other than 0 becomes 0, so flipping twice returns to normal drawing.
        this.flipMode = ((this.flipMode == 0) ? 2 : 0);

        return this;
    }

    private AnimatedSprite()
    {
    }

    public byte getCurrentAnim()
    {
        return this.currentAnim;
    }

    /**
     * Draws every tile of the current frame relative to the anchor (dx, dy). Take tile bytes 1, 2,
     * 0x00, 0x0A, 0xFF, 0xF6, 0. They decode to image 1, region offset 8, x offset 10 and y offset
     * -10 (both big-endian signed 16-bit), with transform 0. Width and height come from bytes 8 to
     * 11 of image 1's region table.
     */
    public void draw(int dx, int dy, Renderer renderer)
    {
        byte anim = this.currentAnim;

        byte[] frameSequence = this.sequenceFrames[anim];

        int tiles = frameSequence.length / 7;

        for (int i = 0, p = 0; i < tiles; i++)
        {
            int frameIndex = frameSequence[(p++)] & 0xFF;
            int regionX = (frameSequence[(p++)] & 0xFF) << 2;
            short regionY = (short) ((frameSequence[(p++)] & 0xFF) << 8 | frameSequence[(p++)] & 0xFF);
            short regionDy = (short) ((frameSequence[(p++)] & 0xFF) << 8 | frameSequence[(p++)] & 0xFF);
            int flipState = frameSequence[(p++)] & 0xFF;
            byte[] frameInfo = this.frameImages[frameIndex];

            int fx = frameInfo[regionX] & 0xFF;
            int fy = frameInfo[(regionX + 1)] & 0xFF;
            int fw = frameInfo[(regionX + 2)] & 0xFF;
            int fh = frameInfo[(regionX + 3)] & 0xFF;
            int drawFx;
            int drawFy;
            int transform;
            // The mirrored x is dx - (x + width). With dx 100, x 10 and fw 20 that gives 70.
            // States 4 to 7 use the region height fh as the width, and the others use fw.
            if (this.flipMode == 2)
            {
                // mirrored sprite: reflect the x position and swap the tile transform
                drawFy = dy + regionDy;
                if (flipState == 1)
                {
                    transform = 3;
                    drawFx = -(regionY + fw) + dx;
                }
                else
                {
                    if (flipState == 2)
                    {
                        transform = 0;
                        drawFx = -(regionY + fw) + dx;
                    }
                    else
                    {
                        if (flipState == 3)
                        {
                            transform = 1;
                            drawFx = -(regionY + fw) + dx;
                        }
                        else
                        {
                            if (flipState == 4)
                            {
                                transform = 5;
                                drawFx = -(regionY + fh) + dx;
                            }
                            else
                            {
                                if (flipState == 5)
                                {
                                    transform = 4;
                                    drawFx = -(regionY + fh) + dx;
                                }
                                else
                                {
                                    if (flipState == 6)
                                    {
                                        transform = 7;
                                        drawFx = -(regionY + fh) + dx;
                                    }
                                    else
                                    {
                                        if (flipState == 7)
                                        {
                                            transform = 6;
                                            drawFx = -(regionY + fh) + dx;
                                        }
                                        else
                                        {
                                            // This branch is reached for state 0 and any value
                                            // above 7. It uses flipMode, which is 2 here, so state
                                            // 0 becomes 2.
                                            transform = this.flipMode;
                                            drawFx = -(regionY + fw) + dx;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                HudRenderer.drawImage(renderer, this.frames[frameIndex], fx, fy, fw, fh, transform, drawFx, drawFy, 20);
            }
            else
            {
                // An unmirrored tile goes at anchor plus offsets, with the stored transform passed
                // through unchanged.
                HudRenderer.drawImage(renderer, this.frames[frameIndex], fx, fy, fw, fh, flipState, regionY + dx, regionDy + dy, 20);
            }
        }

        // The debug overlay draws a red cross at the anchor and the current frame's box; a box
        // whose left equals its right is skipped.
        if (debugMode)
        {
            renderer.setColor(0xFF0000);
            renderer.drawLine(dx - 4, dy, dx + 4, dy);
            renderer.drawLine(dx, dy - 4, dx, dy + 4);

            byte[] frameInfo = this.collisionBoxes[anim];
            int fw = frameInfo[1] - frameInfo[0];
            int fh = frameInfo[3] - frameInfo[2];

            if (frameInfo[0] != frameInfo[1])
            {
                renderer.strokeRect(dx + frameInfo[0], dy + frameInfo[2], fw, fh);
            }
        }
    }

    /**
     * The rectangle is compared directly with the anchor-relative box, so callers must pass
     * coordinates relative to this sprite's anchor. Edges are inclusive. With a box of -10..10 by
     * -20..0, a rectangle at x 10, width 5, y -5, height 2 collides. The check only applies on the
     * first tick of each frame.
     */
    public boolean collides(int x, int y, int width, int height)
    {
        if (this.frameCounter > 0)
        {
            return false;
        }

        byte left = this.collisionBoxes[this.currentAnim][0];
        byte right = this.collisionBoxes[this.currentAnim][1];
        byte top = this.collisionBoxes[this.currentAnim][2];
        byte bottom = this.collisionBoxes[this.currentAnim][3];

        return (x <= right) && (x + width >= left) && (y <= bottom) && (y + height >= top);
    }

    public byte getAnimCount()
    {
        return this.animCount;
    }

    /**
     * Each call adds one tick. When the ticks exceed frameDelay the frame moves on, so with
     * frameDelay 2 the frame changes on every third call. Returns true only on the call that wraps
     * from the last frame back to frame 0.
     */
    public boolean advance()
    {
        if (++this.frameCounter > this.frameDelay)
        {
            this.frameCounter = 0;

            if (this.currentAnim == this.animCount - 1)
            {
                this.currentAnim = 0;
                return true;
            }

            this.currentAnim = (byte) (this.currentAnim + 1);
        }
        return false;
    }
    /**
     * Set by advanceOnce when the last frame's delay runs out; nothing in this class clears it.
     */
    private boolean finished;

    /**
     * Same timing as advance, but it stays on the last frame instead of wrapping. Once there, it
     * returns true every frameDelay + 1 calls, because the tick counter keeps resetting.
     */
    public boolean advanceOnce()
    {
        if (++this.frameCounter > this.frameDelay)
        {
            this.frameCounter = 0;

            if (this.currentAnim == this.animCount - 1)
            {
                this.finished = true;
                return true;
            }

            this.currentAnim = (byte) (this.currentAnim + 1);
        }
        return false;
    }

    public boolean isLastAnim()
    {
        return this.currentAnim == this.animCount - 1;
    }
}
