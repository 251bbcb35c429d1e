/*
 * Holds one tile map plus the static sprite set its tiles are drawn from. The map has four
 * row-major byte layers: base, detail, collision flags, and an extra writable layer. loadMap reads
 * the map, its two tile-to-frame tables and only the sprites that changed from a packed resource,
 * then sizes a wrap-around off-screen image. updateView paints into that image only the cells that
 * scrolled into range, and draw copies it to the 320x240 screen in up to four pieces, then adds
 * detail tiles and flash overlays. In scaled mode the image scrolls over a smaller range than the
 * camera, so the background moves more slowly than the detail layer drawn on top.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Indexed by sprite id and kept across maps; loadMap leaves in place the entries the next map
     * still uses.
     */
    public static Sprite[] sprites;
    /**
     * Bitset of loaded sprite ids, 64 ids per long: bit i%64 of word i/64 set means sprites[i] is
     * loaded.
     */
    public static long[] loadedSprites;
    private int columns;
    private int rows;
    public byte tileW;
    public byte tileH;
    public short pixelWidth;
    public short pixelHeight;
    /**
     * Per-cell layers of columns*rows bytes in row-major order. A layerFlags value of 1 marks a
     * blocked cell, and layerAux starts zeroed and changes through writeLayer.
     */
    private byte[] layerBase;
    private byte[] layerDetail;
    private byte[] layerFlags;
    private byte[] layerAux;
    private short[] animIds;
    private short[][] animFrames;
    /**
     * Pair tables: baseTiles[id*2] is a tileset index and baseTiles[id*2+1] a flip value, while
     * baseFrames[index*2] and baseFrames[index*2+1] give the sprite and frame drawn for that
     * index. The detail tables below use the same layout.
     */
    private byte[] baseFrames;
    private byte[] baseTiles;
    private byte animCount;
    /**
     * Map size in pixels, used as the divisor in the scaled camera mapping.
     */
    public int scaledWidth;
    public int scaledHeight;
    private short[] animIds2;
    private short[][] animFrames2;
    private byte[] detailFrames;
    private byte[] detailTiles;
    private byte animCount2;
    private static byte viewCols;
    private static byte viewRows;
    /**
     * Size of the wrap-around background image; static, so a new map with the same tile size
     * reuses the image.
     */
    private static int bufferWidth;
    private static int bufferHeight;
    private static Image buffer;
    private static Graphics bufferGraphics;
    /**
     * Inclusive cell range currently painted in the buffer; updateView compares it with the new
     * range to find what to paint.
     */
    private static int cellStartX;
    private static int cellEndX;
    private static int cellStartY;
    private static int cellEndY;
    /**
     * When true, the buffer scrolls over viewMaxW x viewMaxH instead of the whole map, and the
     * detail layer is drawn each frame by drawTiles rather than into the buffer.
     */
    public static boolean scaled = true;
    public static boolean drawEdges = true;
    public static int viewMaxW;
    public static int viewMaxH;
    /**
     * Selects which pass of redrawRegion reads the base layer and which reads the detail layer.
     */
    public static byte primaryLayer = 0;
    public static byte secondaryLayer = 1;

    /**
     * Reads map mapIndex from /bin/path. The stream is read strictly in order, so each section is
     * reached by skipping by offset-table differences. Each table has count+1 entries, and after
     * one entry's data is read, the code skips from the next entry's offset to the table's last
     * offset. Any exception ends loading and is printed.
     */
    public final void loadMap(int mapIndex, String path) {
        InputStream inputStream = null;
        try {
            if (loadedSprites == null) {
                loadedSprites = new long[Game.spriteCount / 64 + 1];
            }
            long[] setMask = new long[loadedSprites.length];
            long[] removeMask = new long[loadedSprites.length];
            long[] addMask = new long[loadedSprites.length];
            inputStream = "".getClass().getResourceAsStream("/bin/" + path);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // The first table is read only to move past it.
            int countA = dataInputStream.readByte();
            int[] offsetTableA = new int[countA + 1];
            for (int i = 0; i < offsetTableA.length; i++) {
                offsetTableA[i] = dataInputStream.readInt();
            }
            int countB = dataInputStream.readByte();
            int[] offsetTableB = new int[countB + 1];
            for (int i = 0; i < offsetTableB.length; i++) {
                offsetTableB[i] = dataInputStream.readInt();
            }
            dataInputStream.skip(offsetTableB[mapIndex]);
            // Columns and rows are read as shorts but masked to 0..255; pixel sizes are derived
            // from them and the tile size.
            this.columns = dataInputStream.readShort() & 0xFF;
            this.rows = dataInputStream.readShort() & 0xFF;
            this.tileW = dataInputStream.readByte();
            this.tileH = dataInputStream.readByte();
            this.pixelWidth = (short) (this.columns * this.tileW);
            this.pixelHeight = (short) (this.rows * this.tileH);
            this.scaledWidth = (short) (this.columns * this.tileW);
            this.scaledHeight = (short) (this.rows * this.tileH);
            // Per-map indices into the base and detail table sections read below.
            int animBlockA = dataInputStream.readByte();
            int animBlockB = dataInputStream.readByte();
            this.layerBase = new byte[this.columns * this.rows];
            dataInputStream.readFully(this.layerBase);
            this.layerDetail = new byte[this.columns * this.rows];
            dataInputStream.readFully(this.layerDetail);
            this.layerFlags = new byte[this.columns * this.rows];
            dataInputStream.readFully(this.layerFlags);
            // layerAux has no data in the file and starts all zero.
            this.layerAux = new byte[this.layerFlags.length];
            dataInputStream.skip(offsetTableB[countB] - offsetTableB[mapIndex + 1]);

            int countC = dataInputStream.readByte() & 0xFF;
            int[] offsetTableC = new int[countC + 1];
            for (int i = 0; i < offsetTableC.length; i++) {
                offsetTableC[i] = dataInputStream.readInt();
            }
            // Base tables for this map: animIds lists the sprite ids it needs, which are recorded
            // in setMask. Then come each id's frame list and the frame and tile pair tables, each
            // prefixed by an unsigned pair count.
            dataInputStream.skip(offsetTableC[animBlockA]);
            this.animCount = dataInputStream.readByte();
            this.animIds = new short[this.animCount];
            this.animFrames = new short[this.animCount][];
            for (int i = 0; i < this.animCount; i++) {
                this.animIds[i] = dataInputStream.readShort();
                setMask[this.animIds[i] / 64] |= 1L << (this.animIds[i] % 64);
            }
            for (int i = 0; i < this.animCount; i++) {
                short frameCount = dataInputStream.readShort();
                this.animFrames[i] = new short[frameCount];
                for (int j = 0; j < frameCount; j++) {
                    this.animFrames[i][j] = dataInputStream.readShort();
                }
            }
            // The pair count times two gives the byte length; for example, 5 pairs read 10 bytes.
            this.baseFrames = new byte[(dataInputStream.readByte() & 0xFF) * 2];
            dataInputStream.readFully(this.baseFrames);
            this.baseTiles = new byte[(dataInputStream.readByte() & 0xFF) * 2];
            dataInputStream.readFully(this.baseTiles);

            dataInputStream.skip(offsetTableC[countC] - offsetTableC[animBlockA + 1]);

            int countD = dataInputStream.readByte() & 0xFF;
            int[] offsetTableD = new int[countD + 1];
            for (int i = 0; i < offsetTableD.length; i++) {
                offsetTableD[i] = dataInputStream.readInt();
            }
            // The detail tables repeat the base layout and add their sprite ids to the same
            // setMask.
            dataInputStream.skip(offsetTableD[animBlockB]);
            this.animCount2 = dataInputStream.readByte();
            this.animIds2 = new short[this.animCount2];
            this.animFrames2 = new short[this.animCount2][];
            for (int i = 0; i < this.animCount2; i++) {
                this.animIds2[i] = dataInputStream.readShort();
                setMask[this.animIds2[i] / 64] |= 1L << (this.animIds2[i] % 64);
            }
            for (int i = 0; i < this.animCount2; i++) {
                short frameCount2 = dataInputStream.readShort();
                this.animFrames2[i] = new short[frameCount2];
                for (int j = 0; j < frameCount2; j++) {
                    this.animFrames2[i][j] = dataInputStream.readShort();
                }
            }
            this.detailFrames = new byte[(dataInputStream.readByte() & 0xFF) * 2];
            dataInputStream.readFully(this.detailFrames);
            this.detailTiles = new byte[(dataInputStream.readByte() & 0xFF) * 2];
            dataInputStream.readFully(this.detailTiles);

            dataInputStream.skip(offsetTableD[countD] - offsetTableD[animBlockB + 1]);

            // Sprite data follows as one block per sprite id in order, and consecutive offsets
            // give each block's length so unneeded blocks can be skipped.
            int[] objectOffsetTable = new int[Game.spriteCount + 1];
            for (int i = 0; i < objectOffsetTable.length; i++) {
                objectOffsetTable[i] = dataInputStream.readInt();
            }
            // Sprites no longer referenced are released, newly referenced ones are loaded
            for (int i = 0; i < loadedSprites.length; i++) {
                // Per word, removeMask is loaded but not needed and addMask is needed but not
                // loaded, so loadedSprites ends equal to setMask. Example: loaded {3, 5} and
                // needed {5, 7} give remove {3}, add {7} and loaded {5, 7}; sprite 5 is neither
                // released nor read again.
                removeMask[i] = (loadedSprites[i] ^ setMask[i]) & loadedSprites[i];
                addMask[i] = (loadedSprites[i] ^ setMask[i]) & setMask[i];
                loadedSprites[i] = (loadedSprites[i] | addMask[i]) & ~removeMask[i];
            }
            for (int i = 0; i < Game.spriteCount; i++) {
                if ((removeMask[i / 64] & 1L << (i % 64)) != 0) {
                    sprites[i].release();
                }
            }
            // Blocks are consumed in id order because the stream only moves forward; each one is
            // either loaded or skipped past.
            for (int i = 0; i < Game.spriteCount; i++) {
                if ((addMask[i / 64] & 1L << (i % 64)) != 0) {
                    sprites[i] = Sprite.load(dataInputStream);
                    if (Game.cacheSprites) {
                        sprites[i].setCached(true);
                    }
                } else {
                    dataInputStream.skip(objectOffsetTable[i + 1] - objectOffsetTable[i]);
                }
            }
            dataInputStream.close();

            // Buffer sizing depends on the new tile size, so it runs after the header has been
            // read.
            computeViewCells();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visible tile counts are rounded up, plus one for a partly shown edge cell. tileW 16 gives
     * 320/16 = 20, plus 1 = 21; tileW 24 gives 13, rounded up to 14, plus 1 = 15.
     */
    private void computeViewCells() {
        viewCols = (byte) (320 / this.tileW);
        viewRows = (byte) (240 / this.tileH);
        if (320 % this.tileW != 0) {
            viewCols++;
        }
        if (240 % this.tileH != 0) {
            viewRows++;
        }
        viewCols++;
        viewRows++;
        initBuffer();
    }

    /**
     * Converts a pixel point to its row-major cell and reads the chosen layer. With 16x16 tiles
     * and 40 columns, (35, 20) maps to 1*40 + 2 = 42.
     */
    public final int getLayerAt(byte modeLayer, int pixelX, int pixelY) {
        return getLayerValue(modeLayer, (pixelY / this.tileH) * this.columns + (pixelX / this.tileW));
    }

    /**
     * Mode 0 reads the base layer unsigned (0..255), modes 1 to 3 return signed bytes, and any
     * other mode returns -1. index must lie within columns*rows.
     */
    public final int getLayerValue(byte modeLayer, int index) {
        int value = -1;
        switch (modeLayer) {
            case 0:
                value = this.layerBase[index] & 0xFF;
                break;
            case 1:
                value = this.layerDetail[index];
                break;
            case 2:
                value = this.layerAux[index];
                break;
            case 3:
                value = this.layerFlags[index];
                break;
        }
        return value;
    }

    /**
     * Writes one layer cell addressed by pixel and returns its row-major index as a short; an
     * unknown mode writes nothing.
     */
    public final short setTileAtPixel(byte modeLayer, int pixelX, int pixelY, byte tileValue) {
        int index = (pixelY / this.tileH) * this.columns + (pixelX / this.tileW);
        writeLayer(modeLayer, tileValue, index);
        return (short) index;
    }

    public final short setTileAtCell(byte modeLayer, int columnX, int rowY, byte tileValue) {
        int index = rowY * this.columns + columnX;
        writeLayer(modeLayer, tileValue, index);
        return (short) index;
    }

    private void writeLayer(byte modeLayer, byte value, int index) {
        switch (modeLayer) {
            case 0:
                this.layerBase[index] = value;
                return;
            case 1:
                this.layerDetail[index] = value;
                return;
            case 2:
                this.layerAux[index] = value;
                return;
            case 3:
                this.layerFlags[index] = value;
                return;
            default:
                return;
        }
    }

    /**
     * A point whose cell index falls outside the layer array counts as blocked, as does a cell
     * whose flag byte is 1; other flag values are passable. moveTo in the pickup code relies on
     * this to treat such points as occupied.
     */
    public final boolean isBlocked(int pixelX, int pixelY) {
        int index;
        boolean blocked = false;
        if ((index = (pixelY / this.tileH) * this.columns + (pixelX / this.tileW)) < 0 || index >= this.layerBase.length) {
            blocked = true;
        } else {
            if (this.layerFlags[index] == 1) {
                blocked = true;
            }
        }
        return blocked;
    }

    /**
     * Drops the per-map arrays; sprites, loadedSprites and the buffer are static and stay.
     */
    public final void unload() {
        this.layerBase = null;
        this.layerDetail = null;
        this.layerFlags = null;
        this.layerAux = null;
        this.animIds = null;
        this.animFrames = null;
        this.baseFrames = null;
        this.baseTiles = null;
        this.animIds2 = null;
        this.animFrames2 = null;
        this.detailFrames = null;
        this.detailTiles = null;
    }

    /**
     * Copies the current view from the wrap-around buffer to the screen. In scaled mode the camera
     * is first mapped into the smaller background range: with scaledWidth 800 and viewMaxW 464, x
     * 481 becomes 481*144/481 = 144.
     */
    public final void draw(Graphics graphics, int x, int y) {
        int bufX = 0;
        int bufXEnd = 0;
        int bufY = 0;
        int bufYEnd = 0;
        int originalX = x;
        int originalY = y;
        if (scaled) {
            x = x * (viewMaxW - 320) / (this.scaledWidth + 1 - 320);
            y = y * (viewMaxH - 240) / (this.scaledHeight + 1 - 240);
            // bufX and bufXEnd are the view's left and right edges taken modulo the buffer width,
            // and an end not past the start means the view wraps. With bufferWidth 336 and x 100,
            // bufX is 100 and bufXEnd is 84, so the view is split.
            bufX = x % bufferWidth;
            bufXEnd = (x + 320) % bufferWidth;
        } else {
            bufX = x % bufferWidth;
            bufXEnd = (x + 320) % bufferWidth;
        }
        if (scaled) {
            // Scaled mode uses y without the modulo and pins it at viewMaxH-240 near the bottom,
            // leaving bufYEnd at 0.
            if (y >= viewMaxH - 240) {
                bufY = viewMaxH - 240;
            } else {
                bufY = y;
                bufYEnd = (y + 240) % bufferHeight;
            }
        } else {
            bufY = y % bufferHeight;
            bufYEnd = (y + 240) % bufferHeight;
        }
        if (drawEdges) {
            // Makes one copy when the view does not wrap, two when it wraps on one axis, and four
            // when it wraps on both. In the example, 236 columns from buffer x 100 go to screen x
            // 0, and 84 columns from buffer x 0 go to screen x 236.
            if (bufXEnd > bufX) {
                if (bufYEnd > bufY) {
                    drawBufferRegion(graphics, bufX, bufY, 320, 240, 0, 0);
                } else {
                    drawBufferRegion(graphics, bufX, bufY, 320, 240 - bufYEnd, 0, 0);
                    drawBufferRegion(graphics, bufX, 0, 320, bufYEnd, 0, 240 - bufYEnd);
                }
            } else if (bufYEnd > bufY) {
                drawBufferRegion(graphics, bufX, bufY, 320 - bufXEnd, 240, 0, 0);
                drawBufferRegion(graphics, 0, bufY, bufXEnd, 240, 320 - bufXEnd, 0);
            } else {
                drawBufferRegion(graphics, bufX, bufY, 320 - bufXEnd, 240 - bufYEnd, 0, 0);
                drawBufferRegion(graphics, bufX, 0, 320 - bufXEnd, bufYEnd, 0, 240 - bufYEnd);
                drawBufferRegion(graphics, 0, bufY, bufXEnd, 240 - bufYEnd, 320 - bufXEnd, 0);
                drawBufferRegion(graphics, 0, 0, bufXEnd, bufYEnd, 320 - bufXEnd, 240 - bufYEnd);
            }
        }
        // Detail tiles are drawn straight to the screen at the camera position from before the
        // scaled mapping, so they scroll at full speed over the slower background.
        if (scaled && drawEdges) {
            short tileRow = (short) (originalY / this.tileH);
            short tileCol = (short) (originalX / this.tileW);
            byte remY = (byte) (originalY % this.tileH);
            byte remX = (byte) (originalX % this.tileW);
            drawTiles(graphics, tileCol, tileRow, remX, remY);
        }
        // Blackout hides everything, while the red and white flashes cover the view on even frames
        // only, so they blink.
        if (Actor.blackout) {
            graphics.setColor(0);
            graphics.setClip(0, 0, 320, 240);
            graphics.fillRect(0, 0, 320, 240);
        }
        if (Actor.redFlash && (Game.frameCounter % 2) == 0) {
            graphics.setColor(16711680);
            graphics.setClip(0, 0, 320, 240);
            graphics.fillRect(0, 0, 320, 240);
        }
        if (Actor.whiteFlash && (Game.frameCounter % 2) == 0) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, 320, 240);
            graphics.fillRect(0, 0, 320, 240);
        }
    }

    public static final boolean hasFlag(byte flag) {
        if ((Game.displayFlags & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Display bit 2 or bit 4 turns scaled mode on with a 464x320 background range; with neither,
     * the buffer follows the camera directly.
     */
    public static final void resetView(int value) {
        if (!hasFlag((byte) 2) && !hasFlag((byte) 4)) {
            scaled = false;
        } else {
            scaled = true;
            viewMaxW = 464;
            viewMaxH = 320;
        }
    }

    /**
     * Draws tiles straight to the screen from cell (x, y), shifted left and up by remX and remY
     * pixels. The row count is 240/tileH rounded up, and the inclusive loop adds one row to cover
     * the partial offset; columns work the same way. A row past the map end stops drawing, and a
     * column past it ends the row.
     */
    private void drawTiles(Graphics graphics, int x, int y, int remX, int remY) {
        int rowStart = y;
        int rowEnd = y + ((240 % this.tileH == 0 ? 240 : (240 / this.tileH + 1) * this.tileH) / this.tileH);
        int colStart = x;
        int colEnd = x + ((320 % this.tileW == 0 ? 320 : (320 / this.tileW + 1) * this.tileW) / this.tileW);
        for (int row = rowStart; row <= rowEnd; row++) {
            if (row >= 0) {
                if (row >= this.rows) {
                    return;
                }
                for (int col = colStart; col <= colEnd; col++) {
                    if (col >= 0) {
                        if (col >= this.columns) {
                            break;
                        }
                        int screenX = (col - x) * this.tileW - remX;
                        int screenY = (row - y) * this.tileH - remY;
                        // -1 marks an empty cell; other tile ids are read unsigned
                        int tileId;
                        if ((tileId = this.layerBase[row * this.columns + col]) != -1) {
                            tileId &= 0xFF;
                        }
                        // Base tiles are drawn here only when unscaled, and draw calls this method
                        // only when scaled, so from draw only the detail layer appears.
                        if (!scaled && tileId > -1) {
                            // tileId picks a tileset index and flip from baseTiles, and that index
                            // picks the sprite and frame from baseFrames; anchor 20 is the MIDP
                            // TOP|LEFT combination.
                            int tileSetIndex = this.baseTiles[tileId << 1];
                            byte flip = this.baseTiles[(tileId << 1) + 1];
                            int animIndex = tileSetIndex << 1;
                            short spriteIndex = this.baseFrames[animIndex++];
                            short frameIndex = this.baseFrames[animIndex];
                            sprites[spriteIndex].drawFrame(graphics, frameIndex, screenX, screenY, 20, flip);
                        }
                        int detailTileId;
                        if ((detailTileId = this.layerDetail[row * this.columns + col]) != -1) {
                            detailTileId &= 0xFF;
                        }
                        if (detailTileId > -1) {
                            int tileSetIndex2 = this.detailTiles[detailTileId << 1] & 0xFF;
                            byte flip2 = this.detailTiles[(detailTileId << 1) + 1];
                            int animIndex2 = tileSetIndex2 << 1;
                            short spriteIndex2 = this.detailFrames[animIndex2++];
                            short frameIndex2 = (short) (this.detailFrames[animIndex2] & 0xFF);
                            sprites[spriteIndex2].drawFrame(graphics, frameIndex2, screenX, screenY, 20, flip2);
                        }
                    }
                }
            }
        }
    }

    /**
     * The buffer size equals the cell range that updateView keeps painted, so each cell in range
     * has its own slot. tileW 16 gives 336 = 21 columns of 16, tileW 24 gives 15*24 = 360, and
     * tileH 16 gives 272 = 17 rows. The image is recreated and blacked out only when the size
     * changes; otherwise its contents are kept.
     */
    private void initBuffer() {
        int bufWidth = 0;
        if (320 % this.tileW == 0) {
            bufWidth = 320 + this.tileW;
        } else {
            bufWidth = (320 / this.tileW + 2) * this.tileW;
        }
        int bufHeight = 0;
        if (240 % this.tileH == 0) {
            bufHeight = 240 + 2 * this.tileH;
        } else {
            bufHeight = (240 / this.tileH + 2) * this.tileH;
        }
        if (bufWidth != bufferWidth || bufHeight != bufferHeight) {
            bufferWidth = bufWidth;
            bufferHeight = bufHeight;
            buffer = Image.createImage(bufferWidth, bufferHeight);
            clearBuffer();
        }
    }

    /**
     * Also obtains bufferGraphics, which redrawRegion draws with, so it must run once after the
     * image is created.
     */
    public final void clearBuffer() {
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
    }

    /**
     * Clips to the target screen rectangle and draws the whole buffer shifted so that buffer point
     * (bufX, bufY) lands at (screenX, screenY), then restores full-screen clipping.
     */
    private void drawBufferRegion(Graphics graphics, int bufX, int bufY, int w, int h, int screenX, int screenY) {
        graphics.setClip(screenX, screenY, w, h);
        graphics.drawImage(buffer, screenX - bufX, screenY - bufY, 20);
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Keeps the buffer in step with the camera, computing the cell range in the same scaled
     * coordinates that draw uses. With redrawAll every cell is painted; otherwise only cells that
     * entered the range are painted.
     */
    public final void updateView(int cameraX, int cameraY, boolean redrawAll) {
        if (scaled) {
            cameraX = cameraX * (viewMaxW - 320) / (this.scaledWidth + 1 - 320);
            cameraY = cameraY * (viewMaxH - 240) / (this.scaledHeight + 1 - 240);
        }
        int startX = cameraX / this.tileW;
        int endX = startX + (320 + this.tileW - 1) / this.tileW;
        int startY = cameraY / this.tileH;
        int endY = startY + 240 / this.tileH + 1;
        if (redrawAll) {
            redrawRegion(startX, startY, endX, endY);
            cellStartX = startX;
            cellStartY = startY;
            cellEndX = endX;
            cellEndY = endY;
        }
        if (cellStartX != startX || cellEndX != endX) {
            int fillStartX;
            int fillEndX;
            // A right shift paints from one past the old end to the new end, and a left shift from
            // the new start to one before the old start. With 16-pixel tiles and x moving from 0
            // to 20, the old range 0..20 becomes 1..21, so column 21 is painted into the slot
            // column 0 used.
            if (cellStartX < startX) {
                fillStartX = cellEndX + 1;
                fillEndX = endX;
            } else {
                fillStartX = startX;
                fillEndX = cellStartX - 1;
            }
            redrawRegion(fillStartX, startY, fillEndX, endY);
            cellStartX = startX;
            cellEndX = endX;
        }
        if (cellStartY != startY || cellEndY != endY) {
            int fillStartY;
            int fillEndY;
            if (cellStartY < startY) {
                fillStartY = cellEndY + 1;
                fillEndY = endY;
            } else {
                fillStartY = startY;
                fillEndY = cellStartY - 1;
            }
            // The vertical fill uses the already updated column range, so new rows cover the full
            // current width.
            redrawRegion(cellStartX, fillStartY, cellEndX, fillEndY);
            cellStartY = startY;
            cellEndY = endY;
        }
    }

    /**
     * Paints an inclusive cell range into the buffer, clamped to the map, at positions wrapped
     * modulo the buffer size. Each cell runs three passes: the pass equal to primaryLayer reads
     * the base layer, the pass equal to secondaryLayer reads the detail layer, and a pass matching
     * neither keeps the previous value. Pass 0 draws from the base tables, pass 1 draws detail
     * only when not scaled, and pass 2 draws nothing.
     */
    public final void redrawRegion(int startCol, int startRow, int endCol, int endRow) {
        int layerA = 0;
        if (startCol < 0) {
            startCol = 0;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        if (endCol >= this.columns) {
            endCol = this.columns - 1;
        }
        if (endRow >= this.rows) {
            endRow = this.rows - 1;
        }
        int py = startRow * this.tileH % bufferHeight;
        for (int row = startRow; row <= endRow; row++) {
            int px = startCol * this.tileW % bufferWidth;
            for (int col = startCol; col <= endCol; col++) {
                for (int layer = 0; layer < 3; layer++) {
                    int tileIndex = this.columns * row + col;
                    if (layer == TileMap.primaryLayer) {
                        // Bytes below -1 are tiles 128..254 and are made unsigned, while -1 stays
                        // negative and marks an empty cell that is skipped.
                        if ((layerA = this.layerBase[tileIndex]) < -1) {
                            layerA &= 0xFF;
                        }
                    } else if (layer == TileMap.secondaryLayer && (layerA = this.layerDetail[tileIndex]) < -1) {
                        layerA &= 0xFF;
                    }
                    if (layerA >= 0) {
                        if (layer == 0) {
                            try {
                                int tileSetIndex = this.baseTiles[layerA << 1] & 0xFF;
                                byte flip = this.baseTiles[(layerA << 1) + 1];
                                layerA = tileSetIndex << 1;
                                short spriteIndex = this.baseFrames[layerA++];
                                int spriteFrame = this.baseFrames[layerA] & 0xFF;
                                sprites[spriteIndex].drawFrame(bufferGraphics, spriteFrame, px, py, 20, flip);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (layer == 1 && !scaled) {
                            int tileSetIndex2 = this.detailTiles[layerA << 1] & 0xFF;
                            byte flip2 = this.detailTiles[(layerA << 1) + 1];
                            layerA = tileSetIndex2 << 1;
                            short spriteIndex2 = this.detailFrames[layerA++];
                            int spriteFrame2 = this.detailFrames[layerA] & 0xFF;
                            sprites[spriteIndex2].drawFrame(bufferGraphics, spriteFrame2, px, py, 20, flip2);
                        }
                    }
                }
                // Stepping to the next cell wraps the slot position at the buffer edge, matching
                // the modulo used for the starting slot.
                if ((px += this.tileW) >= bufferWidth) {
                    px -= bufferWidth;
                }
            }
            if ((py += this.tileH) >= bufferHeight) {
                py -= bufferHeight;
            }
        }
    }
}
