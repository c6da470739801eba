import javax.microedition.lcdui.Graphics;

// a diamond, coin, bag or power-up of a level; positions are fixed point with 8 fractional bits
public final class Item {
    // per kind: 0 frees Kiku, 1 speed-up, 3 gold coin, 4 silver coin, 5 diamond, 6 extra life, 7 money bag, 8 stuns the enemies
    private static final String[] spriteNames = {
            "PowerUpKey", "PowerUpSpeed", null, "PowerUpCoinGold", "PowerUpCoinSilver",
            "PowerUpDiamond", "PowerUpLife", "PowerUpMoneyBag", "PowerUpFreeze"
    };

    //  0 gone, 1 in play, 2 the diamond to take next
    public int state;
    public int kind;
    /**
     * For diamonds, their letter's place after 'a', as ItemTest finds letter c at 2.
     */
    public int distance;
    public int[] position = new int[2];
    private int[] prevPos = new int[2];
    private int[] velocity = new int[2];
    private boolean falling;
    private int frameTick;
    private Sprite sprite;

    public static Item create(int kind, int state, int distance, int x, int y) {
        Item item = new Item();
        item.kind = kind;
        item.state = state;
        item.distance = distance;
        // Pixels in, fixed point stored: x 10 becomes 2560.
        item.position[0] = x << 8;
        item.position[1] = y << 8;
        return item;
    }

    /**
     * Position and kind stay; state 0 hides the item and stops its updates.
     */
    public void reset() {
        state = 0;
        velocity[0] = 0;
        velocity[1] = 0;
        falling = false;
        frameTick = 0;
    }

    public void setPosition(int[] fixedPos) {
        position[0] = fixedPos[0];
        position[1] = fixedPos[1];
    }

    //  pops up out of the enemy, then falls to the floor below
    public void activate() {
        state = 1;
        // Gravity is added before moving, so the steps are -3, -2, -1, 0 px: it rises 6 px, then
        // falls faster each frame.
        velocity[1] = -1024;
        falling = true;
    }

    public void update(LevelScreen level, Actor player) {
        if (state == 0) {
            return;
        }
        frameTick++;
        if (falling) {
            // The position before the move lets land tell whether this frame crossed into another
            // row.
            prevPos[0] = position[0];
            prevPos[1] = position[1];
            velocity[1] += 256;
            position[1] += velocity[1];
            if (land(level)) {
                falling = false;
                velocity[1] = 0;
            }
        } else if (player != null) {
            int[] itemPos = {position[0] >> 8, (position[1] >> 8) - 4};
            int[] itemSize = {4, 4};
            int[] playerPos = {player.position[0] >> 8, (player.position[1] >> 8) - 14};
            int[] playerSize = {7, 14};
            if (LevelScreen.overlaps(itemPos, itemSize, playerPos, playerSize)) {
                level.onItemCollected(this);
            }
        }
    }

    //  lands on a floor as Actor.applyGravity does
    private boolean land(LevelScreen level) {
        int groundY;
        // A fall fast enough to cross a row edge in one frame snaps onto the platform below,
        // provided the item started at or above its line. -1 means no platform.
        if (LevelScreen.rowOf(prevPos) != LevelScreen.rowOf(position) && (groundY = level.findPlatformBelow(position[0], prevPos[1])) != -1 && prevPos[1] <= groundY << 8) {
            position[1] = groundY << 8;
            return true;
        }
        // Within one row it lands only while moving down.
        return velocity[1] > 0 && level.moveAlongPlatform(position, prevPos, 9);
    }

    public void render(Graphics g, LevelScreen level) {
        if (state == 0) {
            return;
        }
        // A resting diamond is drawn black; the next one to take keeps the normal sprite.
        String name = (kind == 5 && state == 1) ? "PowerUpBlackDiamond" : spriteNames[kind];
        // Asked for every frame; SpriteLoader caches the sprite after its first read.
        sprite = SpriteLoader.loadSprite(name + ".kspr");
        if (sprite != null) {
            //  the diamond to take next bounces
            int lift = state == 2 ? (Actor.sineTable[(frameTick << 3) & 0x3f] * 6) >> 8 : 0;
            sprite.frame = 0;
            // Centred on x, bottom edge on the item's foot, relative to the camera.
            sprite.setPosition((position[0] >> 8) - (sprite.width >> 1) - level.cameraPos[0], (position[1] >> 8) - sprite.height - lift - level.cameraPos[1]);
            sprite.paintIfOnScreen(g);
        }
    }

    public void dispose() {
        sprite = null;
    }
}
