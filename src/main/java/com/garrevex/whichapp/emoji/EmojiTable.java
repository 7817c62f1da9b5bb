/*
 * Holds one fixed, ordered array of Emoji values and nothing else: no instance state and no
 * methods. Each element is built once, when the JVM initializes the class on its first active use,
 * so every later reader sees the same objects. Each entry uses the Emoji factory that fits how its
 * character is written: a two-char string goes through fromChars, a single UTF-16 char through
 * fromChar, and a value above 0xFFFF through fromCodePoint.
 */
package com.garrevex.whichapp.emoji;

/**
 * Declared final, so it cannot be subclassed. All of its content is the static array below, which
 * callers reach as EmojiTable.EMOJIS without creating an instance.
 */
public final class EmojiTable
{

    /**
     * Public and empty. An instance can be created but holds nothing of its own, because the only
     * field is static and is filled by class initialization, not by this constructor.
     */
    public EmojiTable()
    {
    }

    public static final Emoji EMOJIS[] = {
        Emoji.fromChars("1\u20E3"), Emoji.fromChars("2\u20E3"), Emoji.fromChars("3\u20E3"), Emoji.fromChars("4\u20E3"), Emoji.fromChars("5\u20E3"), Emoji.fromChars("6\u20E3"), Emoji.fromChars("7\u20E3"), Emoji.fromChars("8\u20E3"), Emoji.fromChars("9\u20E3"), Emoji.fromChars("0\u20E3"), 
        Emoji.fromCodePoint(0x1f51f), Emoji.fromCodePoint(0x1f522), Emoji.fromChars("#\u20E3"), Emoji.fromCodePoint(0x1f523), Emoji.fromChar('\u2B06'), Emoji.fromChar('\u2B07'), Emoji.fromChar('\u2B05'), Emoji.fromChar('\u27A1'), Emoji.fromCodePoint(0x1f520), Emoji.fromCodePoint(0x1f521), 
        Emoji.fromCodePoint(0x1f524), Emoji.fromChar('\u2197'), Emoji.fromChar('\u2196'), Emoji.fromChar('\u2198'), Emoji.fromChar('\u2199'), Emoji.fromChar('\u2194'), Emoji.fromChar('\u2195'), Emoji.fromCodePoint(0x1f504), Emoji.fromChar('\u25C0'), Emoji.fromChar('\u25B6'), 
        Emoji.fromCodePoint(0x1f53c), Emoji.fromCodePoint(0x1f53d), Emoji.fromChar('\u21A9'), Emoji.fromChar('\u21AA'), Emoji.fromChar('\u2139'), Emoji.fromChar('\u23EA'), Emoji.fromChar('\u23E9'), Emoji.fromChar('\u23EB'), Emoji.fromChar('\u23EC'), Emoji.fromChar('\u2935'), 
        Emoji.fromChar('\u2934'), Emoji.fromCodePoint(0x1f197), Emoji.fromCodePoint(0x1f500), Emoji.fromCodePoint(0x1f501), Emoji.fromCodePoint(0x1f502), Emoji.fromCodePoint(0x1f195), Emoji.fromCodePoint(0x1f199), Emoji.fromCodePoint(0x1f192), Emoji.fromCodePoint(0x1f193), Emoji.fromCodePoint(0x1f196), 
        Emoji.fromCodePoint(0x1f4f6), Emoji.fromCodePoint(0x1f3a6), Emoji.fromCodePoint(0x1f201), Emoji.fromCodePoint(0x1f22f), Emoji.fromCodePoint(0x1f233), Emoji.fromCodePoint(0x1f235), Emoji.fromCodePoint(0x1f234), Emoji.fromCodePoint(0x1f232), Emoji.fromCodePoint(0x1f250), Emoji.fromCodePoint(0x1f239), 
        Emoji.fromCodePoint(0x1f23a), Emoji.fromCodePoint(0x1f236), Emoji.fromCodePoint(0x1f21a), Emoji.fromCodePoint(0x1f6bb), Emoji.fromCodePoint(0x1f6b9), Emoji.fromCodePoint(0x1f6ba), Emoji.fromCodePoint(0x1f6bc), Emoji.fromCodePoint(0x1f6be), Emoji.fromCodePoint(0x1f6b0), Emoji.fromCodePoint(0x1f6ae), 
        Emoji.fromCodePoint(0x1f17f), Emoji.fromChar('\u267F'), Emoji.fromCodePoint(0x1f6ad), Emoji.fromCodePoint(0x1f237), Emoji.fromCodePoint(0x1f238), Emoji.fromCodePoint(0x1f202), Emoji.fromChar('\u24C2'), Emoji.fromCodePoint(0x1f6c2), Emoji.fromCodePoint(0x1f6c4), Emoji.fromCodePoint(0x1f6c5), 
        Emoji.fromCodePoint(0x1f6c3), Emoji.fromCodePoint(0x1f251), Emoji.fromChar('\u3299'), Emoji.fromChar('\u3297'), Emoji.fromCodePoint(0x1f191), Emoji.fromCodePoint(0x1f198), Emoji.fromCodePoint(0x1f194), Emoji.fromCodePoint(0x1f6ab), Emoji.fromCodePoint(0x1f51e), Emoji.fromCodePoint(0x1f4f5), 
        Emoji.fromCodePoint(0x1f6af), Emoji.fromCodePoint(0x1f6b1), Emoji.fromCodePoint(0x1f6b3), Emoji.fromCodePoint(0x1f6b7), Emoji.fromCodePoint(0x1f6b8), Emoji.fromChar('\u26D4'), Emoji.fromChar('\u2733'), Emoji.fromChar('\u2747'), Emoji.fromChar('\u274E'), Emoji.fromChar('\u2705'), 
        Emoji.fromChar('\u2734'), Emoji.fromCodePoint(0x1f49f), Emoji.fromCodePoint(0x1f19a), Emoji.fromCodePoint(0x1f4f3), Emoji.fromCodePoint(0x1f4f4), Emoji.fromCodePoint(0x1f170), Emoji.fromCodePoint(0x1f171), Emoji.fromCodePoint(0x1f18e), Emoji.fromCodePoint(0x1f17e), Emoji.fromCodePoint(0x1f4a0), 
        Emoji.fromChar('\u27BF'), Emoji.fromChar('\u267B'), Emoji.fromChar('\u2648'), Emoji.fromChar('\u2649'), Emoji.fromChar('\u264A'), Emoji.fromChar('\u264B'), Emoji.fromChar('\u264C'), Emoji.fromChar('\u264D'), Emoji.fromChar('\u264E'), Emoji.fromChar('\u264F'), 
        Emoji.fromChar('\u2650'), Emoji.fromChar('\u2651'), Emoji.fromChar('\u2652'), Emoji.fromChar('\u2653'), Emoji.fromChar('\u26CE'), Emoji.fromCodePoint(0x1f52f), Emoji.fromCodePoint(0x1f3e7), Emoji.fromCodePoint(0x1f4b9), Emoji.fromCodePoint(0x1f4b2), Emoji.fromCodePoint(0x1f4b1), 
        Emoji.fromChar('\uE24E'), Emoji.fromChar('\uE24F'), Emoji.fromChar('\u2122'), Emoji.fromChar('\u274C'), Emoji.fromChar('\u203C'), Emoji.fromChar('\u2049'), Emoji.fromChar('\u2757'), Emoji.fromChar('\u2753'), Emoji.fromChar('\u2755'), Emoji.fromChar('\u2754'), 
        Emoji.fromChar('\u2B55'), Emoji.fromCodePoint(0x1f51d), Emoji.fromCodePoint(0x1f51a), Emoji.fromCodePoint(0x1f519), Emoji.fromCodePoint(0x1f51b), Emoji.fromCodePoint(0x1f51c), Emoji.fromCodePoint(0x1f503), Emoji.fromCodePoint(0x1f55b), Emoji.fromCodePoint(0x1f567), Emoji.fromCodePoint(0x1f550), 
        Emoji.fromCodePoint(0x1f55c), Emoji.fromCodePoint(0x1f551), Emoji.fromCodePoint(0x1f55d), Emoji.fromCodePoint(0x1f552), Emoji.fromCodePoint(0x1f55e), Emoji.fromCodePoint(0x1f553), Emoji.fromCodePoint(0x1f55f), Emoji.fromCodePoint(0x1f554), Emoji.fromCodePoint(0x1f560), Emoji.fromCodePoint(0x1f555), 
        Emoji.fromCodePoint(0x1f556), Emoji.fromCodePoint(0x1f557), Emoji.fromCodePoint(0x1f558), Emoji.fromCodePoint(0x1f559), Emoji.fromCodePoint(0x1f55a), Emoji.fromCodePoint(0x1f561), Emoji.fromCodePoint(0x1f562), Emoji.fromCodePoint(0x1f563), Emoji.fromCodePoint(0x1f564), Emoji.fromCodePoint(0x1f565), 
        Emoji.fromCodePoint(0x1f566), Emoji.fromChar('\u2716'), Emoji.fromChar('\u2795'), Emoji.fromChar('\u2796'), Emoji.fromChar('\u2797'), Emoji.fromChar('\u2660'), Emoji.fromChar('\u2665'), Emoji.fromChar('\u2663'), Emoji.fromChar('\u2666'), Emoji.fromCodePoint(0x1f4ae), 
        Emoji.fromCodePoint(0x1f4af), Emoji.fromChar('\u2714'), Emoji.fromChar('\u2611'), Emoji.fromCodePoint(0x1f518), Emoji.fromCodePoint(0x1f517), Emoji.fromChar('\u27B0'), Emoji.fromChar('\u3030'), Emoji.fromChar('\u303D'), Emoji.fromCodePoint(0x1f531), Emoji.fromChar('\u25FC'), 
        Emoji.fromChar('\u25FB'), Emoji.fromChar('\u25FE'), Emoji.fromChar('\u25FD'), Emoji.fromChar('\u25AA'), Emoji.fromChar('\u25AB'), Emoji.fromCodePoint(0x1f53a), Emoji.fromCodePoint(0x1f532), Emoji.fromCodePoint(0x1f533), Emoji.fromChar('\u26AB'), Emoji.fromChar('\u26AA'), 
        Emoji.fromCodePoint(0x1f534), Emoji.fromCodePoint(0x1f535), Emoji.fromCodePoint(0x1f53b), Emoji.fromChar('\u2B1C'), Emoji.fromChar('\u2B1B'), Emoji.fromCodePoint(0x1f536), Emoji.fromCodePoint(0x1f537), Emoji.fromCodePoint(0x1f538), Emoji.fromCodePoint(0x1f539)
    };
}
