/*
 * Holds the game's fixed lookup data as public static fields that other classes read directly,
 * such as font metrics, direction steps, skill rows, rate and gain tables, display strings, shop
 * lists and image offset tables. Skill.setKind reads skillTable by kind, and the rest is indexed
 * by position. Initialisation runs once, when the class loads, so the font and charWidth exist
 * before any caller uses them. Fields without final, such as font, monsterNames and shopItems, can
 * be reassigned elsewhere.
 */
import javax.microedition.lcdui.Font;

public final class GameData {

    /**
     * font is not final, but charWidth is measured from it only once, when the class loads, so
     * replacing font later leaves charWidth at the old width.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The glyph is a full-width CJK character, so the measured width is the advance for one
     * Chinese character in the small system font, narrowed to a byte.
     */
    public static final byte charWidth = (byte) font.charWidth('正');
    /**
     * dirX and dirY are read as a pair at the same index, and each pair is a one-step move along a
     * single axis: index 0 gives (0, -1) and index 1 gives (1, 0), each next index turning a
     * quarter. Both arrays must keep four entries in the same order.
     */
    public static final byte[] dirX = {0, 1, 0, -1};
    public static final byte[] dirY = {-1, 0, 1, 0};
    /**
     * Skill.setKind reads column 0 as group, where 1 sets targetsAll and 2 sets selectsTarget, and
     * column 1 as mpCost. The 18 rows match kinds 0 to 17 in Skill.act, so a new kind needs a new
     * row. For example, row 5 gives group 2 and an mpCost of 18.
     */
    public static final byte[][] skillTable = {
            {0, 10}, {0, 20}, {1, 30}, {0, 40}, {1, 70}, {2, 18}, {0, 8}, {2, 50}, {0, 16},
            {0, 36}, {1, 60}, {0, 0}, {1, 0}, {0, 0}, {0, 0}, {1, 0}, {0, 0}, {0, 0}};
    public static final byte[] successRates = {30, 60, 90, 90, 60, 40, 90, 60, 40, 90, 60, 40, 90, 60, 40,
            90, 60, 30, 90, 60, 30, 90, 60, 30, 90, 60, 30, 90, 60, 30};
    public static final byte[] statGains = {4, 6, 9, 4, 6, 9, 4, 6, 9, 4, 6, 9, 2, 2, 2};
    public static final byte[] companionSkillFrames = {0, 9, 0, 11, 13, 15};


    /**
     * Names repeat because each index stands for one enemy entry, not for a distinct name, so
     * duplicates must stay in place to keep later indices aligned.
     */
    public static String[] monsterNames = {"文醜", "張飛", "夏侯惇", "窮奇", "蛟龍", "童淵", "韓榮", "花妖", "花妖", "七彩花妖",
            "七彩花妖", "七彩花妖", "七彩花妖", "迷霧花妖", "迷霧花妖", "迷霧花妖",
            "赤花仙子", "赤花仙子", "赤花仙子", "赤花仙子", "袁紹兵", "袁紹兵", "袁紹兵",
            "袁軍伍長", "袁軍伍長", "袁軍什長", "袁軍百長", "曹兵", "曹兵", "曹軍什長",
            "曹軍百長", "曹兵之魂", "曹兵之魂", "曹兵之魂", "毒蜘蛛", "毒蜘蛛", "毒蜘蛛",
            "狼蛛", "狼蛛", "狼蛛", "蛛魔", "蛛魔", "蛛魔", "蛛魔", "靈芝精", "靈芝精",
            "靈芝精", "靈芝精", "玉芝仙", "玉芝仙", "玉芝仙", "玉芝仙", "靈芝長老",
            "靈芝長老", "靈芝長老", "靈芝長老", "虎蛟", "虎蛟", "虎蛟", "虎蛟",
            "文鰩", "文鰩", "文鰩", "文鰩", "虎蛟精", "虎蛟精", "虎蛟精", "虎蛟精",
            "遊魂", "遊魂", "夜叉", "夜叉", "魑魅", "魑魅", "魑魅", "羅剎", "羅剎"};
    /**
     * Each row is a list of type ids. Values 56 to 67 are the range Trap.setType handles, and 26
     * to 28 are cases in Item.setType.
     */
    public static byte[][] shopItems = {
            {0, 4, 8, 12, 16, 19, 22, 24, 56, 57, 58, 61, 62, 65},
            {1, 5, 9, 13, 17, 20, 23, 25, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67},
            {2, 6, 10, 14, 23, 25, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67},
            {26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55}};
    public static byte[] monsterSprites = {100, 101, 102, 103, 104, 105, 106,
            0, 0, 0, 0,
            11, 11, 11, 11, 11,
            16, 16, 16,
            19, 19, 19,
            22, 22, 22,
            25, 25,
            27, 27};
    public static final String[] credits = {"範例遊戲工作室", "2008製作發行"};
    /**
     * Each entry is one display line, and sentences run on across entries, so editing one line may
     * mean rewrapping the lines beside it.
     */
    public static final String[] introLines = {"內容介紹：", "本遊戲以三國為背景，", "畫面華麗，劇情跌宕起", "伏婉轉感人，煉化和相", "剋系統值得研究哦！", " ", "操作說明：", "確定鍵/*鍵/5:確定", "方向鍵/ 2,8,4,6:選擇", "返回鍵/#鍵:返回/功能表"};
    public static String[] questTexts = {"投奔公孫瓚", "擊敗文醜", "回白馬營", "進入曹操軍營", "破除星宿石陣", "進入曹操軍營", "雲夢澤尋窮奇",
            "探查這個洞窟", "救出單容", "回曹操營帳", "調查火光來源", "雲夢澤尋蛟龍",
            "調查蛟龍洞窟", "回徐州劉備府", "說服曹操結盟", "圍剿西郊結界", "阻止七曜結界", "找出迷障出口",
            "找到幻境出口", "毀滅結界"};
    public static final String[] categoryNames = {"屬性", "裝備", "法術", "物品", "煉化", "日誌", "系統"};


    public static final String[] tradeLabels = {"買", "賣"};
    public static final String[] elementNames = {"空", "日", "月", "星", "雲"};

    public static final String[] saveSlotNames = {"存檔一", "存檔二", "存檔三"};

    /**
     * smallImageOffsets rises from 0 and has 26 entries. smallImageSlots is a permutation of
     * 0..25, so the two must keep the same length.
     */
    public static final long[] smallImageOffsets = {0, 819L, 1202L, 1593L, 1901L, 2124L, 2748L, 2990L, 3194L, 3770L, 5170L, 5333L, 5567L, 6034L, 6363L, 9345L, 9675L, 9825L, 10040L, 10249L, 11126L, 11801L, 12707L, 14269L, 16070L, 19460L};
    public static final byte[] smallImageSlots = {9, 8, 7, 6, 5, 4, 3, 25, 24, 23, 22, 21, 20, 2, 19, 18,
            17, 16, 15, 14, 13, 12, 11, 10, 1, 0};
    /**
     * This is the same pairing with one entry fewer: 25 offsets, and imageSlots is a permutation of
     * 0..24.
     */
    public static final long[] imageOffsets =     {0, 341L, 587L, 741L, 1063L, 1208L, 1643L,
            3776L, 3942L, 4178L, 4411L, 4605L, 4834L, 7700L, 7852L, 8105L, 8297L, 8479L,
            8720L, 8964L, 9130L, 9288L, 9657L, 9813L, 12790L};
    public static final byte[] imageSlots = {9, 8, 7, 6, 5, 4, 3, 24, 23, 22, 21,
            20, 2, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 1, 0};
    /**
     * These offsets fall from 20373 to 0, unlike the rising small-image table, so index 0 holds
     * the largest offset.
     */
    public static final long[] portraitOffsets = {20373L, 17058L, 13810L, 10615L, 8444L, 6064L, 3295L, 0};
    /**
     * npcImageOffsets holds two descending runs, ten values ending at 0 and then seventeen more.
     * effectImageOffsets splits the same way, ten then three. Literals without L are ints widened
     * to long.
     */
    public static final long[] npcImageOffsets = {15930L, 15463L, 9390L, 2860L, 2353L, 1800L, 1373L, 956L, 476L, 0, 14975L,
            14480L, 13986L, 13483L, 12998L, 12434L, 11836L, 11364L, 10911L, 9922L, 7411L, 5829L,
            5400L, 4830L, 4317L, 3752L, 3263L};
    public static final long[] effectImageOffsets = {30153L, 28986, 17306, 14770, 14086, 12218, 10998,
            4831, 3968, 0, 25903, 25614, 25373};
    public static final String[] menuNames = {"音效", "存檔", "退出"};

    static {
        // Tables built at load time but never stored
        byte[][] frameSequences = {{0, 1, 2, 1}, {3, 4, 5, 4}, {6, 7, 8, 7}, {9, 10, 11, 10}};
        short[][] panelLayout = {{35, 60, 0, 90, 79, 131, 80, 132}, {64, 60, 50, 90, 59, 149, 60, 150},
                {93, 60, 100, 90, 79, 167, 80, 168}, {35, 75, 25, 90, 79, 131, 80, 132},
                {64, 75, 75, 90, 99, 149, 100, 150}, {93, 75, 128, 78, 79, 167, 80, 168}};
        long[] spareLimits = {6864L, 5820L, 4979L, 4698L, 2419L, 140L, 0};
    }

}
