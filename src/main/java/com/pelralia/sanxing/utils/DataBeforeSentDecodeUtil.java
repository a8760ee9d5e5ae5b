/*
 * Decodes a frame given as an array of hex strings into an int array. It parses every string, puts
 * the frame's last index in slot 0, and XORs each later slot with a pad built from three 256-entry
 * lookup tables. Those tables are keyed by the slot's position, by the frame length and by the
 * original first byte. The decoded value in slot 3 then chooses an extra step, which runs only on
 * every other call that reaches it. The tables are filled once in the static initializer, before
 * any call. The working array and the call counter are static and are shared by every call.
 */
package com.pelralia.sanxing.utils;

/**
 * Every member is static, so callers use the class through getAfterDecodeData alone, and every
 * caller shares the same tables, buffer and counter.
 */
public class DataBeforeSentDecodeUtil {

    /**
     * Gets its result in three stages: parse with getIntArr, XOR-decode slots 1 onward, then an
     * optional post-step picked by slot 3. The input must be non-null and hold between 4 and 256
     * entries. With no entries, reading slot 0 throws. With 1 to 3 entries, reading slot 3 throws
     * after the loop. With more than 256 entries, lastIndex is 256 or more and indexing
     * secondaryTable throws on the first pass of the loop. Any element that is not a hex integer
     * makes Integer.parseInt throw NumberFormatException before any decoding happens.
     */
    public static int[] getAfterDecodeData(String[] data) {
        // The static field is reassigned to a new array on every call, because getIntArr allocates
        // a fresh int[] each time. An array returned by an earlier call is therefore not changed
        // by later calls, although the field no longer refers to it.
        resultBuffer = getIntArr(data);
        // The length is fixed here, before slot 0 is overwritten, and it sets both the loop bound
        // and the lastIndex key. For example, 20 input strings give dataLen 20.
        int dataLen = resultBuffer.length;

        // The key byte is read before index 0 is overwritten on the next step. Reversing these two
        // steps would key every pad on the frame length instead of the first byte. It indexes
        // cubicTable directly, so it must parse to 0..255. A string such as "1FF" (511) or "-1"
        // parses without error and then throws here.
        int firstByte = resultBuffer[0];
        // The frame's last index is one less than the length, so 20 entries give lastIndex 19. The
        // same value serves as the secondaryTable key for every slot, so each pad depends on the
        // frame length.
        int lastIndex = dataLen - 1;
        // Slot 0 leaves the method holding lastIndex, not a decoded byte, because the loop below
        // starts at 1 and never touches it.
        resultBuffer[0] = lastIndex;

        // Starts at 1 so that slot 0, now the last index, is not XORed. Each slot j is decoded
        // with its own position as the primaryTable key, and j never exceeds 255 because dataLen
        // is at most 256 by that point.
        for (int j = 1; j < dataLen; j++) {
            // The pad is the primaryTable entry for the position, plus the secondaryTable entry
            // for the last index, minus the cubicTable entry for the first byte. Each term is
            // masked to 0..255, so the sum can run from -255 to 510. Only its low byte is used on
            // the next line. For example, j = 1, lastIndex = 10 and firstByte = 0 give 0x30 (48) +
            // 51 - 53 = 46.
            int pad = (primaryTable  [j]         & 0xFF)
                    + (secondaryTable[lastIndex] & 0xFF)
                    - (cubicTable    [firstByte] & 0xFF) % 0x100;
            // Both operands are masked to their low byte, so each decoded slot from 1 onward lies
            // in 0..255 even when its hex input was larger or negative. A negative pad such as 10
            // + 20 - 53 = -23 contributes -23 & 0xFF = 233. An input "1A3" (419) contributes 419 &
            // 0xFF = 163 before the XOR.
            resultBuffer[j] = (resultBuffer[j] & 0xFF) ^ (pad & 0xFF);
        }

        // Slot 3 is read after the XOR loop, so the post-step is chosen by its decoded value,
        // which is always in 0..255.
        int medIndex3Val = resultBuffer[3];
        // A decoded zero skips the whole post-step and also leaves callCount unchanged, so frames
        // with zero in slot 3 do not shift the odd/even alternation.
        if (medIndex3Val != 0) {
            // The counter persists across calls in a static field. Decoding the same input twice
            // in a row can therefore give different outputs when slot 3 is nonzero. If the int
            // wraps past its maximum, the parity test below still holds, since a negative odd
            // value has remainder -1 in Java.
            ++callCount;
            // Only odd counts apply a post-step. The first qualifying call (count 1) applies it,
            // the second (count 2) skips it, the third applies it, and so on.
            if (callCount % 2 != 0) {
                // For any nonzero value other than 255, slot 3 names a slot to change. It must
                // then be less than the frame length, and the frame needs at least 5 entries
                // because slot 4 is read as the mask.
                if (medIndex3Val != 255) {
                    // Flips the named slot's bits by slot 4. For example, slot 3 = 7 and slot 4 =
                    // 0x5A turn slot 7 = 0x0F into 0x55. If slot 3 is 4, slot 4 is XORed with
                    // itself and becomes 0. If slot 3 is 3, slot 3 itself becomes 3 ^ slot 4.
                    resultBuffer[medIndex3Val] ^= resultBuffer[4];
                } else {
                    // A value of 255 selects a fixed rotation of slots 26..32 instead, so the
                    // frame needs at least 33 entries. The rotation moves every slot three places
                    // toward the front, with wrap-around: [a,b,c,d,e,f,g] becomes [d,e,f,g,a,b,c].
                    int old26 = resultBuffer[26];
                    int old27 = resultBuffer[27];
                    int old28 = resultBuffer[28];
                    // Slots 29 to 32 are copied down before slots 30 to 32 are reassigned. That
                    // ordering is why only slots 26 to 28 need saved copies: they are the only
                    // ones overwritten before they are read.
                    resultBuffer[26] = resultBuffer[29];  // idx26 = old29
                    resultBuffer[27] = resultBuffer[30];  // idx27 = old30
                    resultBuffer[28] = resultBuffer[31];  // idx28 = old31
                    resultBuffer[29] = resultBuffer[32];  // idx29 = old32
                    resultBuffer[30] = old26;             // idx30 = old26
                    resultBuffer[31] = old27;             // idx31 = old27
                    resultBuffer[32] = old28;             // idx32 = old28
                }
            }
        }

        // Returns the same array object the static field now refers to. A caller that changes it
        // also changes resultBuffer, but the next call replaces that field with a new array
        // anyway.
        return resultBuffer;
    }

    /**
     * Keyed by a slot's position j (1..255), so two slots in the same frame usually get different
     * pads.
     */
    private static int[] primaryTable;
    /**
     * Keyed by lastIndex, so a frame's length changes the pad of every slot in that frame.
     */
    private static int[] secondaryTable;
    /**
     * Keyed by the first parsed byte, read before slot 0 is overwritten. Its value must lie in
     * 0..255 or the lookup throws.
     */
    private static int[] cubicTable;
    /**
     * Holds the most recent frame. It is both the working array during a call and the array handed
     * back to the caller.
     */
    private static int[] resultBuffer;
    /**
     * Counts calls whose decoded slot 3 was nonzero, and its parity decides whether the post-step
     * runs. It is never reset after class initialization, so its value depends on every earlier
     * call in the same class loader.
     */
    private static int callCount;

    static {
        // Each table has exactly 256 entries, so any key in 0..255 is a valid index. Entries are
        // assigned one by one, and the lookups above rely on this block having run before the
        // first decode.
        primaryTable = new int[256];
        primaryTable[0]   = 0x63;
        primaryTable[1]   = 0x30;
        primaryTable[2]   = 0x83;
        primaryTable[3]   = 0xD5;
        primaryTable[4]   = 0xB2;
        primaryTable[5]   = 0x90;
        primaryTable[6]   = 0xD0;
        primaryTable[7]   = 0xF5;
        primaryTable[8]   = 0x82;
        primaryTable[9]   = 0xE0;
        primaryTable[10]  = 0xF2;
        primaryTable[11]  = 0x91;
        primaryTable[12]  = 0xFA;
        primaryTable[13]  = 0xE8;
        primaryTable[14]  = 0xB1;
        primaryTable[15]  = 0x2E;
        primaryTable[16]  = 0x0F;
        primaryTable[17]  = 0xFF;
        primaryTable[18]  = 0x16;
        primaryTable[19]  = 0x84;
        primaryTable[20]  = 0x40;
        primaryTable[21]  = 0xBF;
        primaryTable[22]  = 0x60;
        primaryTable[23]  = 0x6F;
        primaryTable[24]  = 0x17;
        primaryTable[25]  = 0xCD;
        primaryTable[26]  = 0x9C;
        primaryTable[27]  = 0xAD;
        primaryTable[28]  = 0xD4;
        primaryTable[29]  = 0x33;
        primaryTable[30]  = 0x1F;
        primaryTable[31]  = 0x71;
        primaryTable[32]  = 0xC2;
        primaryTable[33]  = 0x5E;
        primaryTable[34]  = 0xF1;
        primaryTable[35]  = 0x8D;
        primaryTable[36]  = 0xF4;
        primaryTable[37]  = 0x4C;
        primaryTable[38]  = 0xD2;
        primaryTable[39]  = 0x23;
        primaryTable[40]  = 0x9F;
        primaryTable[41]  = 0xE2;
        primaryTable[42]  = 0x0B;
        primaryTable[43]  = 0x85;
        primaryTable[44]  = 0x29;
        primaryTable[45]  = 0xBE;
        primaryTable[46]  = 0xF9;
        primaryTable[47]  = 0x68;
        primaryTable[48]  = 0xB0;
        primaryTable[49]  = 0xCB;
        primaryTable[50]  = 0x43;
        primaryTable[51]  = 0x78;
        primaryTable[52]  = 0x05;
        primaryTable[53]  = 0x34;
        primaryTable[54]  = 0xB3;
        primaryTable[55]  = 0x42;
        primaryTable[56]  = 0xAB;
        primaryTable[57]  = 0x95;
        primaryTable[58]  = 0xB9;
        primaryTable[59]  = 0x37;
        primaryTable[60]  = 0xCF;
        primaryTable[61]  = 0x09;
        primaryTable[62]  = 0x4D;
        primaryTable[63]  = 0x1D;
        primaryTable[64]  = 0x9B;
        primaryTable[65]  = 0x89;
        primaryTable[66]  = 0x38;
        primaryTable[67]  = 0xDA;
        primaryTable[68]  = 0x97;
        primaryTable[69]  = 0x81;
        primaryTable[70]  = 0x9A;
        primaryTable[71]  = 0x6B;
        primaryTable[72]  = 0x76;
        primaryTable[73]  = 0x47;
        primaryTable[74]  = 0x3F;
        primaryTable[75]  = 0xE5;
        primaryTable[76]  = 0x41;
        primaryTable[77]  = 0xF6;
        primaryTable[78]  = 0x61;
        primaryTable[79]  = 0x66;
        primaryTable[80]  = 0x77;
        primaryTable[81]  = 0x44;
        primaryTable[82]  = 0xC7;
        primaryTable[83]  = 0xEA;
        primaryTable[84]  = 0xF0;
        primaryTable[85]  = 0xE3;
        primaryTable[86]  = 0x75;
        primaryTable[87]  = 0x79;
        primaryTable[88]  = 0xC0;
        primaryTable[89]  = 0xEB;
        primaryTable[90]  = 0x32;
        primaryTable[91]  = 0xAE;
        primaryTable[92]  = 0xD6;
        primaryTable[93]  = 0xCC;
        primaryTable[94]  = 0x6A;
        primaryTable[95]  = 0xD1;
        primaryTable[96]  = 0x4F;
        primaryTable[97]  = 0x8E;
        primaryTable[98]  = 0x12;
        primaryTable[99]  = 0x55;
        primaryTable[100] = 0x1E;
        primaryTable[101] = 0x4E;
        primaryTable[102] = 0x10;
        primaryTable[103] = 0xCA;
        primaryTable[104] = 0xFE;
        primaryTable[105] = 0xC8;
        primaryTable[106] = 0xF3;
        primaryTable[107] = 0xEC;
        primaryTable[108] = 0x14;
        primaryTable[109] = 0x62;
        primaryTable[110] = 0x92;
        primaryTable[111] = 0x35;
        primaryTable[112] = 0xA2;
        primaryTable[113] = 0xDC;
        primaryTable[114] = 0x01;
        primaryTable[115] = 0x2B;
        primaryTable[116] = 0xB5;
        primaryTable[117] = 0x8B;
        primaryTable[118] = 0x8C;
        primaryTable[119] = 0xA7;
        primaryTable[120] = 0x21;
        primaryTable[121] = 0x4B;
        primaryTable[122] = 0xCE;
        primaryTable[123] = 0x13;
        primaryTable[124] = 0xD7;
        primaryTable[125] = 0x07;
        primaryTable[126] = 0x6E;
        primaryTable[127] = 0x8F;
        primaryTable[128] = 0x53;
        primaryTable[130] = 0x08;
        primaryTable[131] = 0x67;
        primaryTable[132] = 0x57;
        primaryTable[133] = 0xAA;
        primaryTable[134] = 0xBD;
        primaryTable[135] = 0xB4;
        primaryTable[136] = 0x9D;
        primaryTable[137] = 0x2F;
        primaryTable[138] = 0x98;
        primaryTable[139] = 0xC4;
        primaryTable[140] = 0xDE;
        primaryTable[141] = 0x25;
        primaryTable[142] = 0x5D;
        primaryTable[143] = 0x46;
        primaryTable[144] = 0x86;
        primaryTable[145] = 0x06;
        primaryTable[146] = 0x96;
        primaryTable[147] = 0x70;
        primaryTable[148] = 0x8A;
        primaryTable[149] = 0x2C;
        primaryTable[150] = 0xE1;
        primaryTable[151] = 0x7F;
        primaryTable[152] = 0x54;
        primaryTable[153] = 0x6C;
        primaryTable[154] = 0x94;
        primaryTable[155] = 0x0D;
        primaryTable[156] = 0x19;
        primaryTable[157] = 0xEE;
        primaryTable[158] = 0x31;
        primaryTable[159] = 0x50;
        primaryTable[160] = 0xB7;
        primaryTable[161] = 0x64;
        primaryTable[162] = 0xAF;
        primaryTable[163] = 0x3B;
        primaryTable[164] = 0x1A;
        primaryTable[165] = 0xE4;
        primaryTable[166] = 0x5B;
        primaryTable[167] = 0x3E;
        primaryTable[168] = 0xBB;
        primaryTable[169] = 0x73;
        primaryTable[170] = 0x7C;
        primaryTable[171] = 0x49;
        primaryTable[172] = 0x7A;
        primaryTable[173] = 0x69;
        primaryTable[174] = 0xA8;
        primaryTable[175] = 0xC6;
        primaryTable[176] = 0xEF;
        primaryTable[177] = 0xA5;
        primaryTable[178] = 0xBC;
        primaryTable[179] = 0x6D;
        primaryTable[180] = 0xDB;
        primaryTable[181] = 0x72;
        primaryTable[182] = 0x11;
        primaryTable[183] = 0x51;
        primaryTable[184] = 0x7D;
        primaryTable[185] = 0x3C;
        primaryTable[186] = 0xC1;
        primaryTable[187] = 0x7B;
        primaryTable[188] = 0x58;
        primaryTable[189] = 0x80;
        primaryTable[190] = 0xC9;
        primaryTable[191] = 0x52;
        primaryTable[192] = 0xA3;
        primaryTable[193] = 0xE7;
        primaryTable[194] = 0x1B;
        primaryTable[195] = 0x87;
        primaryTable[196] = 0x27;
        primaryTable[197] = 0x22;
        primaryTable[198] = 0x2D;
        primaryTable[199] = 0xC5;
        primaryTable[200] = 0xA6;
        primaryTable[201] = 0x20;
        primaryTable[202] = 0x24;
        primaryTable[203] = 0xA0;
        primaryTable[204] = 0xDD;
        primaryTable[205] = 0xC3;
        primaryTable[206] = 0x5A;
        primaryTable[207] = 0x65;
        primaryTable[208] = 0xFB;
        primaryTable[209] = 0x02;
        primaryTable[210] = 0x45;
        primaryTable[211] = 0x18;
        primaryTable[212] = 0xF8;
        primaryTable[213] = 0x9E;
        primaryTable[214] = 0xA1;
        primaryTable[215] = 0xA4;
        primaryTable[216] = 0x0E;
        primaryTable[217] = 0xD3;
        primaryTable[218] = 0xA9;
        primaryTable[219] = 0x4A;
        primaryTable[220] = 0xBA;
        primaryTable[221] = 0x1C;
        primaryTable[222] = 0x04;
        primaryTable[223] = 0x3A;
        primaryTable[224] = 0xAC;
        primaryTable[225] = 0x15;
        primaryTable[226] = 0x7E;
        primaryTable[227] = 0x0A;
        primaryTable[228] = 0x59;
        primaryTable[229] = 0xDF;
        primaryTable[230] = 0x26;
        primaryTable[231] = 0xE6;
        primaryTable[232] = 0x5F;
        primaryTable[233] = 0x88;
        primaryTable[234] = 0x28;
        primaryTable[235] = 0x5C;
        primaryTable[236] = 0x3D;
        primaryTable[237] = 0xE9;
        primaryTable[238] = 0xB6;
        primaryTable[239] = 0x0C;
        primaryTable[240] = 0xD8;
        primaryTable[241] = 0x2A;
        primaryTable[242] = 0xF7;
        primaryTable[243] = 0xED;
        primaryTable[244] = 0x56;
        primaryTable[245] = 0x39;
        primaryTable[246] = 0x36;
        primaryTable[247] = 0xFC;
        primaryTable[248] = 0xFD;
        primaryTable[249] = 0x74;
        primaryTable[250] = 0xB8;
        primaryTable[251] = 0x48;
        primaryTable[252] = 0x03;
        primaryTable[253] = 0x99;
        primaryTable[254] = 0x93;
        primaryTable[255] = 0xD9;
        // Filled the same way as primaryTable. Its values are used only through the frame's last
        // index, so for a given frame length one entry supplies the same term to every slot.
        secondaryTable = new int[256];
        secondaryTable[0] = 71;
        secondaryTable[1] = 228;
        secondaryTable[2] = 70;
        secondaryTable[3] = 237;
        secondaryTable[4] = 75;
        secondaryTable[5] = 44;
        secondaryTable[6] = 225;
        secondaryTable[7] = 36;
        secondaryTable[8] = 226;
        secondaryTable[9] = 31;
        secondaryTable[10] = 51;
        secondaryTable[12] = 195;
        secondaryTable[13] = 244;
        secondaryTable[14] = 110;
        secondaryTable[15] = 96;
        secondaryTable[16] = 107;
        secondaryTable[17] = 160;
        secondaryTable[18] = 38;
        secondaryTable[19] = 175;
        secondaryTable[20] = 143;
        secondaryTable[21] = 5;
        secondaryTable[22] = 37;
        secondaryTable[23] = 140;
        secondaryTable[24] = 227;
        secondaryTable[25] = 173;
        secondaryTable[26] = 221;
        secondaryTable[27] = 66;
        secondaryTable[28] = 45;
        secondaryTable[29] = 182;
        secondaryTable[30] = 27;
        secondaryTable[31] = 94;
        secondaryTable[32] = 222;
        secondaryTable[33] = 9;
        secondaryTable[34] = 212;
        secondaryTable[35] = 89;
        secondaryTable[36] = 150;
        secondaryTable[37] = 217;
        secondaryTable[38] = 12;
        secondaryTable[39] = 10;
        secondaryTable[40] = 185;
        secondaryTable[41] = 229;
        secondaryTable[42] = 109;
        secondaryTable[43] = 106;
        secondaryTable[44] = 69;
        secondaryTable[45] = 105;
        secondaryTable[46] = 57;
        secondaryTable[47] = 131;
        secondaryTable[48] = 2;
        secondaryTable[49] = 29;
        secondaryTable[50] = 103;
        secondaryTable[51] = 35;
        secondaryTable[52] = 209;
        secondaryTable[53] = 41;
        secondaryTable[54] = 100;
        secondaryTable[55] = 176;
        secondaryTable[56] = 219;
        secondaryTable[57] = 82;
        secondaryTable[58] = 163;
        secondaryTable[59] = 205;
        secondaryTable[60] = 158;
        secondaryTable[61] = 247;
        secondaryTable[62] = 177;
        secondaryTable[63] = 39;
        secondaryTable[64] = 224;
        secondaryTable[65] = 194;
        secondaryTable[66] = 167;
        secondaryTable[67] = 112;
        secondaryTable[68] = 68;
        secondaryTable[69] = 72;
        secondaryTable[70] = 115;
        secondaryTable[71] = 108;
        secondaryTable[72] = 91;
        secondaryTable[73] = 255;
        secondaryTable[74] = 201;
        secondaryTable[75] = 3;
        secondaryTable[76] = 21;
        secondaryTable[77] = 93;
        secondaryTable[78] = 55;
        secondaryTable[79] = 111;
        secondaryTable[80] = 61;
        secondaryTable[81] = 186;
        secondaryTable[82] = 248;
        secondaryTable[83] = 152;
        secondaryTable[84] = 120;
        secondaryTable[85] = 136;
        secondaryTable[86] = 197;
        secondaryTable[87] = 116;
        secondaryTable[88] = 187;
        secondaryTable[89] = 145;
        secondaryTable[90] = 135;
        secondaryTable[91] = 154;
        secondaryTable[92] = 252;
        secondaryTable[93] = 7;
        secondaryTable[94] = 80;
        secondaryTable[95] = 170;
        secondaryTable[96] = 86;
        secondaryTable[97] = 4;
        secondaryTable[98] = 87;
        secondaryTable[99] = 245;
        secondaryTable[100] = 198;
        secondaryTable[101] = 102;
        secondaryTable[102] = 18;
        secondaryTable[103] = 48;
        secondaryTable[104] = 191;
        secondaryTable[105] = 141;
        secondaryTable[106] = 251;
        secondaryTable[107] = 119;
        secondaryTable[108] = 189;
        secondaryTable[109] = 203;
        secondaryTable[110] = 117;
        secondaryTable[111] = 23;
        secondaryTable[112] = 156;
        secondaryTable[113] = 148;
        secondaryTable[114] = 232;
        secondaryTable[115] = 161;
        secondaryTable[116] = 26;
        secondaryTable[117] = 211;
        secondaryTable[118] = 40;
        secondaryTable[119] = 220;
        secondaryTable[120] = 42;
        secondaryTable[121] = 129;
        secondaryTable[122] = 16;
        secondaryTable[123] = 139;
        secondaryTable[124] = 178;
        secondaryTable[125] = 142;
        secondaryTable[126] = 78;
        secondaryTable[127] = 231;
        secondaryTable[128] = 34;
        secondaryTable[129] = 213;
        secondaryTable[130] = 155;
        secondaryTable[131] = 19;
        secondaryTable[132] = 171;
        secondaryTable[133] = 144;
        secondaryTable[134] = 43;
        secondaryTable[135] = 162;
        secondaryTable[136] = 196;
        secondaryTable[137] = 183;
        secondaryTable[138] = 230;
        secondaryTable[139] = 242;
        secondaryTable[140] = 11;
        secondaryTable[141] = 30;
        secondaryTable[142] = 223;
        secondaryTable[143] = 73;
        secondaryTable[144] = 14;
        secondaryTable[145] = 118;
        secondaryTable[146] = 59;
        secondaryTable[147] = 147;
        secondaryTable[148] = 181;
        secondaryTable[149] = 179;
        secondaryTable[150] = 99;
        secondaryTable[151] = 239;
        secondaryTable[152] = 49;
        secondaryTable[153] = 17;
        secondaryTable[154] = 128;
        secondaryTable[155] = 254;
        secondaryTable[156] = 8;
        secondaryTable[157] = 215;
        secondaryTable[158] = 58;
        secondaryTable[159] = 67;
        secondaryTable[160] = 79;
        secondaryTable[161] = 238;
        secondaryTable[162] = 204;
        secondaryTable[163] = 121;
        secondaryTable[164] = 92;
        secondaryTable[165] = 214;
        secondaryTable[166] = 207;
        secondaryTable[167] = 83;
        secondaryTable[168] = 192;
        secondaryTable[169] = 88;
        secondaryTable[170] = 50;
        secondaryTable[171] = 54;
        secondaryTable[172] = 125;
        secondaryTable[173] = 137;
        secondaryTable[174] = 138;
        secondaryTable[175] = 25;
        secondaryTable[176] = 193;
        secondaryTable[177] = 235;
        secondaryTable[178] = 236;
        secondaryTable[179] = 165;
        secondaryTable[180] = 95;
        secondaryTable[181] = 210;
        secondaryTable[182] = 63;
        secondaryTable[183] = 184;
        secondaryTable[184] = 28;
        secondaryTable[185] = 85;
        secondaryTable[186] = 216;
        secondaryTable[187] = 188;
        secondaryTable[188] = 151;
        secondaryTable[189] = 20;
        secondaryTable[190] = 132;
        secondaryTable[191] = 233;
        secondaryTable[192] = 153;
        secondaryTable[193] = 199;
        secondaryTable[194] = 159;
        secondaryTable[195] = 65;
        secondaryTable[196] = 64;
        secondaryTable[197] = 234;
        secondaryTable[198] = 149;
        secondaryTable[199] = 47;
        secondaryTable[200] = 218;
        secondaryTable[201] = 1;
        secondaryTable[202] = 180;
        secondaryTable[203] = 101;
        secondaryTable[204] = 90;
        secondaryTable[205] = 124;
        secondaryTable[206] = 76;
        secondaryTable[207] = 208;
        secondaryTable[208] = 62;
        secondaryTable[209] = 157;
        secondaryTable[210] = 190;
        secondaryTable[211] = 243;
        secondaryTable[212] = 113;
        secondaryTable[213] = 6;
        secondaryTable[214] = 81;
        secondaryTable[215] = 246;
        secondaryTable[216] = 126;
        secondaryTable[217] = 98;
        secondaryTable[218] = 168;
        secondaryTable[219] = 24;
        secondaryTable[220] = 97;
        secondaryTable[221] = 133;
        secondaryTable[222] = 33;
        secondaryTable[223] = 53;
        secondaryTable[224] = 74;
        secondaryTable[225] = 15;
        secondaryTable[226] = 56;
        secondaryTable[227] = 146;
        secondaryTable[228] = 249;
        secondaryTable[229] = 52;
        secondaryTable[230] = 13;
        secondaryTable[231] = 77;
        secondaryTable[232] = 114;
        secondaryTable[233] = 60;
        secondaryTable[234] = 166;
        secondaryTable[235] = 240;
        secondaryTable[236] = 172;
        secondaryTable[237] = 200;
        secondaryTable[238] = 241;
        secondaryTable[239] = 174;
        secondaryTable[240] = 202;
        secondaryTable[241] = 84;
        secondaryTable[242] = 127;
        secondaryTable[243] = 253;
        secondaryTable[244] = 169;
        secondaryTable[245] = 32;
        secondaryTable[246] = 123;
        secondaryTable[247] = 164;
        secondaryTable[248] = 250;
        secondaryTable[249] = 22;
        secondaryTable[250] = 122;
        secondaryTable[251] = 130;
        secondaryTable[252] = 46;
        secondaryTable[253] = 104;
        secondaryTable[254] = 134;
        secondaryTable[255] = 206;
        // Filled the same way as the other tables. Only one of its entries is used per call, the
        // one chosen by the frame's original first byte, so that byte shifts every pad in the
        // frame by the same amount.
        cubicTable = new int[256];
        cubicTable[0] = 53;
        cubicTable[1] = 75;
        cubicTable[2] = 129;
        cubicTable[3] = 232;
        cubicTable[4] = 73;
        cubicTable[5] = 99;
        cubicTable[6] = 172;
        cubicTable[7] = 116;
        cubicTable[8] = 219;
        cubicTable[9] = 96;
        cubicTable[10] = 208;
        cubicTable[11] = 15;
        cubicTable[12] = 104;
        cubicTable[13] = 74;
        cubicTable[14] = 240;
        cubicTable[15] = 115;
        cubicTable[16] = 37;
        cubicTable[17] = 176;
        cubicTable[18] = 93;
        cubicTable[19] = 174;
        cubicTable[20] = 132;
        cubicTable[21] = 120;
        cubicTable[22] = 148;
        cubicTable[23] = 203;
        cubicTable[24] = 25;
        cubicTable[25] = 2;
        cubicTable[26] = 223;
        cubicTable[27] = 217;
        cubicTable[28] = 16;
        cubicTable[29] = 245;
        cubicTable[30] = 200;
        cubicTable[31] = 72;
        cubicTable[32] = 51;
        cubicTable[33] = 23;
        cubicTable[34] = 207;
        cubicTable[35] = 35;
        cubicTable[36] = 78;
        cubicTable[37] = 28;
        cubicTable[38] = 19;
        cubicTable[39] = 45;
        cubicTable[40] = 191;
        cubicTable[41] = 250;
        cubicTable[42] = 137;
        cubicTable[43] = 168;
        cubicTable[44] = 82;
        cubicTable[45] = 108;
        cubicTable[46] = 141;
        cubicTable[47] = 230;
        cubicTable[48] = 177;
        cubicTable[49] = 111;
        cubicTable[50] = 201;
        cubicTable[51] = 144;
        cubicTable[52] = 236;
        cubicTable[53] = 185;
        cubicTable[54] = 118;
        cubicTable[55] = 59;
        cubicTable[56] = 155;
        cubicTable[57] = 110;
        cubicTable[58] = 163;
        cubicTable[59] = 142;
        cubicTable[60] = 138;
        cubicTable[61] = 22;
        cubicTable[62] = 169;
        cubicTable[63] = 244;
        cubicTable[64] = 135;
        cubicTable[65] = 113;
        cubicTable[66] = 114;
        cubicTable[67] = 212;
        cubicTable[68] = 134;
        cubicTable[69] = 98;
        cubicTable[70] = 119;
        cubicTable[71] = 222;
        cubicTable[72] = 106;
        cubicTable[73] = 63;
        cubicTable[74] = 20;
        cubicTable[75] = 204;
        cubicTable[76] = 179;
        cubicTable[77] = 71;
        cubicTable[78] = 224;
        cubicTable[79] = 88;
        cubicTable[80] = 127;
        cubicTable[81] = 228;
        cubicTable[82] = 199;
        cubicTable[83] = 246;
        cubicTable[84] = 38;
        cubicTable[85] = 178;
        cubicTable[86] = 147;
        cubicTable[87] = 67;
        cubicTable[88] = 227;
        cubicTable[89] = 225;
        cubicTable[90] = 68;
        cubicTable[91] = 105;
        cubicTable[92] = 36;
        cubicTable[93] = 101;
        cubicTable[94] = 139;
        cubicTable[95] = 122;
        cubicTable[96] = 6;
        cubicTable[97] = 183;
        cubicTable[98] = 189;
        cubicTable[99] = 64;
        cubicTable[100] = 33;
        cubicTable[101] = 54;
        cubicTable[102] = 216;
        cubicTable[103] = 156;
        cubicTable[104] = 87;
        cubicTable[105] = 107;
        cubicTable[106] = 18;
        cubicTable[107] = 62;
        cubicTable[108] = 48;
        cubicTable[109] = 21;
        cubicTable[110] = 42;
        cubicTable[111] = 76;
        cubicTable[112] = 84;
        cubicTable[113] = 123;
        cubicTable[114] = 226;
        cubicTable[115] = 5;
        cubicTable[116] = 151;
        cubicTable[117] = 170;
        cubicTable[118] = 47;
        cubicTable[119] = 181;
        cubicTable[120] = 175;
        cubicTable[121] = 239;
        cubicTable[122] = 218;
        cubicTable[123] = 235;
        cubicTable[124] = 146;
        cubicTable[125] = 131;
        cubicTable[126] = 136;
        cubicTable[127] = 49;
        cubicTable[128] = 231;
        cubicTable[129] = 70;
        cubicTable[130] = 24;
        cubicTable[131] = 184;
        cubicTable[132] = 11;
        cubicTable[133] = 7;
        cubicTable[134] = 160;
        cubicTable[135] = 152;
        cubicTable[136] = 8;
        cubicTable[137] = 255;
        cubicTable[138] = 125;
        cubicTable[139] = 66;
        cubicTable[140] = 229;
        cubicTable[141] = 97;
        cubicTable[142] = 26;
        cubicTable[143] = 95;
        cubicTable[144] = 202;
        cubicTable[145] = 128;
        cubicTable[146] = 79;
        cubicTable[147] = 157;
        cubicTable[148] = 254;
        cubicTable[149] = 197;
        cubicTable[150] = 121;
        cubicTable[151] = 89;
        cubicTable[152] = 143;
        cubicTable[153] = 17;
        cubicTable[154] = 209;
        cubicTable[155] = 140;
        cubicTable[156] = 194;
        cubicTable[157] = 124;
        cubicTable[158] = 91;
        cubicTable[159] = 39;
        cubicTable[160] = 233;
        cubicTable[161] = 77;
        cubicTable[162] = 44;
        cubicTable[163] = 162;
        cubicTable[164] = 196;
        cubicTable[165] = 215;
        cubicTable[166] = 241;
        cubicTable[167] = 3;
        cubicTable[168] = 214;
        cubicTable[169] = 94;
        cubicTable[170] = 247;
        cubicTable[171] = 145;
        cubicTable[172] = 1;
        cubicTable[173] = 61;
        cubicTable[174] = 126;
        cubicTable[175] = 188;
        cubicTable[176] = 251;
        cubicTable[177] = 65;
        cubicTable[178] = 192;
        cubicTable[179] = 242;
        cubicTable[180] = 86;
        cubicTable[181] = 182;
        cubicTable[182] = 158;
        cubicTable[183] = 60;
        cubicTable[184] = 41;
        cubicTable[185] = 171;
        cubicTable[186] = 43;
        cubicTable[187] = 166;
        cubicTable[188] = 213;
        cubicTable[189] = 210;
        cubicTable[190] = 130;
        cubicTable[191] = 193;
        cubicTable[192] = 14;
        cubicTable[193] = 103;
        cubicTable[194] = 206;
        cubicTable[195] = 100;
        cubicTable[196] = 81;
        cubicTable[197] = 90;
        cubicTable[198] = 80;
        cubicTable[199] = 52;
        cubicTable[200] = 234;
        cubicTable[201] = 4;
        cubicTable[202] = 102;
        cubicTable[203] = 221;
        cubicTable[204] = 165;
        cubicTable[205] = 109;
        cubicTable[206] = 249;
        cubicTable[208] = 205;
        cubicTable[209] = 243;
        cubicTable[210] = 29;
        cubicTable[211] = 180;
        cubicTable[212] = 32;
        cubicTable[213] = 56;
        cubicTable[214] = 92;
        cubicTable[215] = 253;
        cubicTable[216] = 154;
        cubicTable[217] = 9;
        cubicTable[218] = 27;
        cubicTable[219] = 220;
        cubicTable[220] = 195;
        cubicTable[221] = 211;
        cubicTable[222] = 85;
        cubicTable[223] = 150;
        cubicTable[224] = 31;
        cubicTable[225] = 159;
        cubicTable[226] = 161;
        cubicTable[227] = 117;
        cubicTable[228] = 198;
        cubicTable[229] = 69;
        cubicTable[230] = 30;
        cubicTable[231] = 187;
        cubicTable[232] = 34;
        cubicTable[233] = 58;
        cubicTable[234] = 237;
        cubicTable[235] = 40;
        cubicTable[236] = 55;
        cubicTable[237] = 167;
        cubicTable[238] = 252;
        cubicTable[239] = 164;
        cubicTable[240] = 83;
        cubicTable[241] = 133;
        cubicTable[242] = 50;
        cubicTable[243] = 238;
        cubicTable[244] = 112;
        cubicTable[245] = 13;
        cubicTable[246] = 57;
        cubicTable[247] = 190;
        cubicTable[248] = 46;
        cubicTable[249] = 173;
        cubicTable[250] = 186;
        cubicTable[251] = 10;
        cubicTable[252] = 153;
        cubicTable[253] = 248;
        cubicTable[254] = 12;
        cubicTable[255] = 149;
        // No frame exists until the first call, and the first call replaces this null before any
        // read of the field.
        resultBuffer = null;
        // The counter starts at zero, so the first call with a nonzero slot 3 makes it 1, which is
        // odd, and applies the post-step.
        callCount = 0;
    }

    /**
     * Turns each string into an int using base 16, keeping the input order, so output slot i comes
     * from input element i. For example, {"05", "1A", "ff"} gives {5, 26, 255}.
     */
    private static int[] getIntArr(String[] data) {
        // A null array throws here, before any allocation. An empty array yields an empty result,
        // which then fails in the caller when slot 0 is read.
        int len = data.length;
        int[] retArr = new int[len];
        for (int i = 0; i < len; i++) {
            // Integer.parseInt with radix 16 accepts either letter case and a leading "+" or "-",
            // so "-1" parses to -1. It throws NumberFormatException for an empty or null string, a
            // non-hex character or a value beyond the int range. A throw here discards the array
            // built so far, and the caller's static field is not changed.
            retArr[i] = Integer.parseInt(data[i], 16);
        }
        // Always a newly allocated array, so a value returned earlier by getAfterDecodeData is
        // never overwritten by a later parse.
        return retArr;
    }

}
