package com.pelralia.sanxing.utils;

/**
 * Reverses a table-driven XOR on a frame of hex-string bytes. All state is static, so every call
 * shares the same tables, the same call counter and the same result field.
 */
public class DataBeforeSentDecodeUtil {

    /**
     * Input is one hex string per byte. A null array throws at data.length. An empty array throws
     * at resultBuffer[0]. Fewer than 4 entries throws when index 3 is read after the loop. More
     * than 256 entries throws in the loop, because the last index is used to look up a 256-slot
     * table. The array returned is the one built for this call, and it is also left in
     * resultBuffer.
     */
    public static int[] getAfterDecodeData(String[] data) {
        // A fresh array is built on every call, so an array returned earlier is not changed by
        // later calls.
        resultBuffer = getIntArr(data);
        int dataLen = resultBuffer.length;

        // The key byte is read before index 0 is overwritten on the next step. Reversing these two
        // steps would key every pad on the frame length instead of the first byte. It indexes
        // cubicTabtle directly, so it must parse to 0..255. A string such as "1FF" (511) or "-1"
        // parses without error and then throws here.
        int firstByte = resultBuffer[0];
        int lastIndex = dataLen - 1;
        // Index 0 of the output holds the frame length minus one, e.g. 4 for a 5-entry input. The
        // loop below starts at 1, so this slot is never XORed.
        resultBuffer[0] = lastIndex;

        // The pad depends on position j, the frame length and the original first byte. The same
        // input byte therefore decodes differently at another position or in a frame of another
        // length.
        for (int j = 1; j < dataLen; j++) {
            // The sum can be negative. The & 0xFF on the next line keeps only its low 8 bits,
            // which is the value modulo 256. For example, table values 10 + 20 - 40 = -10 become
            // 246 after the mask.
            int pad = (primaryTabtle  [j]         & 0xFF)
                    + (secondaryTabtle[lastIndex] & 0xFF)
                    - (cubicTabtle    [firstByte] & 0xFF) % 0x100;
            // Both sides are masked, so every output slot from 1 up holds 0..255 even if the input
            // string parsed to a larger or negative value.
            resultBuffer[j] = (resultBuffer[j] & 0xFF) ^ (pad & 0xFF);
        }

        // This is read after the XOR pass, so the decoded value at index 3 selects the post-step,
        // not the raw input. A value of 0 skips the post-step and leaves callCount unchanged.
        int medIndex3Val = resultBuffer[3];
        if (medIndex3Val != 0) {
            // The counter advances only on frames whose index 3 is non-zero, and it persists for
            // the life of the class. The post-step runs on the 1st, 3rd, 5th and later such frames
            // and is skipped on the ones between. Decoding the same input twice in a row can
            // therefore give two different results. After reaching Integer.MAX_VALUE (odd) the
            // counter wraps to Integer.MIN_VALUE (even). A negative odd value % 2 gives -1, which
            // is still != 0, so the alternation holds across the wrap.
            ++callCount;
            if (callCount % 2 != 0) {
                if (medIndex3Val != 255) {
                    // Index 3 names the slot to XOR with index 4. It is at most 255 after masking,
                    // but the frame must be longer than both that index and 4, or this throws. If
                    // index 3 names itself (value 3), its own value becomes 3 ^ the value at index
                    // 4.
                    resultBuffer[medIndex3Val] ^= resultBuffer[4];
                } else {
                    // A value of 255 selects a fixed rotation of slots 26..32 instead, so the
                    // frame needs at least 33 entries. The rotation moves every slot three places
                    // toward the front, with wrap-around: [a,b,c,d,e,f,g] becomes [d,e,f,g,a,b,c].
                    // firstByte and lastIndex are no longer needed after the loop and are reused
                    // here to hold the old 26 and 27.
                    firstByte = resultBuffer[26];
                    lastIndex = resultBuffer[27];
                    int m1 = resultBuffer[28];
                    resultBuffer[26] = resultBuffer[29];  // idx26 = old29
                    resultBuffer[27] = resultBuffer[30];  // idx27 = old30
                    resultBuffer[28] = resultBuffer[31];  // idx28 = old31
                    resultBuffer[29] = resultBuffer[32];  // idx29 = old32
                    resultBuffer[30] = firstByte;         // idx30 = old26
                    resultBuffer[31] = lastIndex;         // idx31 = old27
                    resultBuffer[32] = m1;                // idx32 = old28
                }
            }
        }

        // This is the same array stored in resultBuffer, not a copy.
        return resultBuffer;
    }

    /**
     * This table is indexed by position in the frame (1..length-1).
     */
    private static int[] primaryTabtle;
    /**
     * This table is indexed by frame length minus one.
     */
    private static int[] secondaryTabtle;
    /**
     * This table is indexed by the first input byte.
     */
    private static int[] cubicTabtle;
    /**
     * This field holds the array from the most recent call. It starts null and is replaced, not
     * reused, on each call.
     */
    private static int[] resultBuffer;
    /**
     * This counter is shared by all callers and is never reset by the class. It drives the
     * alternation of the post-step.
     */
    private static int callCount;

    static {
        // Each table has 256 slots so that any byte value 0..255 is a legal index. A slot not
        // assigned in this block keeps Java's default of 0.
        primaryTabtle = new int[256];
        primaryTabtle[0]   = 0x63;
        primaryTabtle[1]   = 0x30;
        primaryTabtle[2]   = 0x83;
        primaryTabtle[3]   = 0xD5;
        primaryTabtle[4]   = 0xB2;
        primaryTabtle[5]   = 0x90;
        primaryTabtle[6]   = 0xD0;
        primaryTabtle[7]   = 0xF5;
        primaryTabtle[8]   = 0x82;
        primaryTabtle[9]   = 0xE0;
        primaryTabtle[10]  = 0xF2;
        primaryTabtle[11]  = 0x91;
        primaryTabtle[12]  = 0xFA;
        primaryTabtle[13]  = 0xE8;
        primaryTabtle[14]  = 0xB1;
        primaryTabtle[15]  = 0x2E;
        primaryTabtle[16]  = 0x0F;
        primaryTabtle[17]  = 0xFF;
        primaryTabtle[18]  = 0x16;
        primaryTabtle[19]  = 0x84;
        primaryTabtle[20]  = 0x40;
        primaryTabtle[21]  = 0xBF;
        primaryTabtle[22]  = 0x60;
        primaryTabtle[23]  = 0x6F;
        primaryTabtle[24]  = 0x17;
        primaryTabtle[25]  = 0xCD;
        primaryTabtle[26]  = 0x9C;
        primaryTabtle[27]  = 0xAD;
        primaryTabtle[28]  = 0xD4;
        primaryTabtle[29]  = 0x33;
        primaryTabtle[30]  = 0x1F;
        primaryTabtle[31]  = 0x71;
        primaryTabtle[32]  = 0xC2;
        primaryTabtle[33]  = 0x5E;
        primaryTabtle[34]  = 0xF1;
        primaryTabtle[35]  = 0x8D;
        primaryTabtle[36]  = 0xF4;
        primaryTabtle[37]  = 0x4C;
        primaryTabtle[38]  = 0xD2;
        primaryTabtle[39]  = 0x23;
        primaryTabtle[40]  = 0x9F;
        primaryTabtle[41]  = 0xE2;
        primaryTabtle[42]  = 0x0B;
        primaryTabtle[43]  = 0x85;
        primaryTabtle[44]  = 0x29;
        primaryTabtle[45]  = 0xBE;
        primaryTabtle[46]  = 0xF9;
        primaryTabtle[47]  = 0x68;
        primaryTabtle[48]  = 0xB0;
        primaryTabtle[49]  = 0xCB;
        primaryTabtle[50]  = 0x43;
        primaryTabtle[51]  = 0x78;
        primaryTabtle[52]  = 0x05;
        primaryTabtle[53]  = 0x34;
        primaryTabtle[54]  = 0xB3;
        primaryTabtle[55]  = 0x42;
        primaryTabtle[56]  = 0xAB;
        primaryTabtle[57]  = 0x95;
        primaryTabtle[58]  = 0xB9;
        primaryTabtle[59]  = 0x37;
        primaryTabtle[60]  = 0xCF;
        primaryTabtle[61]  = 0x09;
        primaryTabtle[62]  = 0x4D;
        primaryTabtle[63]  = 0x1D;
        primaryTabtle[64]  = 0x9B;
        primaryTabtle[65]  = 0x89;
        primaryTabtle[66]  = 0x38;
        primaryTabtle[67]  = 0xDA;
        primaryTabtle[68]  = 0x97;
        primaryTabtle[69]  = 0x81;
        primaryTabtle[70]  = 0x9A;
        primaryTabtle[71]  = 0x6B;
        primaryTabtle[72]  = 0x76;
        primaryTabtle[73]  = 0x47;
        primaryTabtle[74]  = 0x3F;
        primaryTabtle[75]  = 0xE5;
        primaryTabtle[76]  = 0x41;
        primaryTabtle[77]  = 0xF6;
        primaryTabtle[78]  = 0x61;
        primaryTabtle[79]  = 0x66;
        primaryTabtle[80]  = 0x77;
        primaryTabtle[81]  = 0x44;
        primaryTabtle[82]  = 0xC7;
        primaryTabtle[83]  = 0xEA;
        primaryTabtle[84]  = 0xF0;
        primaryTabtle[85]  = 0xE3;
        primaryTabtle[86]  = 0x75;
        primaryTabtle[87]  = 0x79;
        primaryTabtle[88]  = 0xC0;
        primaryTabtle[89]  = 0xEB;
        primaryTabtle[90]  = 0x32;
        primaryTabtle[91]  = 0xAE;
        primaryTabtle[92]  = 0xD6;
        primaryTabtle[93]  = 0xCC;
        primaryTabtle[94]  = 0x6A;
        primaryTabtle[95]  = 0xD1;
        primaryTabtle[96]  = 0x4F;
        primaryTabtle[97]  = 0x8E;
        primaryTabtle[98]  = 0x12;
        primaryTabtle[99]  = 0x55;
        primaryTabtle[100] = 0x1E;
        primaryTabtle[101] = 0x4E;
        primaryTabtle[102] = 0x10;
        primaryTabtle[103] = 0xCA;
        primaryTabtle[104] = 0xFE;
        primaryTabtle[105] = 0xC8;
        primaryTabtle[106] = 0xF3;
        primaryTabtle[107] = 0xEC;
        primaryTabtle[108] = 0x14;
        primaryTabtle[109] = 0x62;
        primaryTabtle[110] = 0x92;
        primaryTabtle[111] = 0x35;
        primaryTabtle[112] = 0xA2;
        primaryTabtle[113] = 0xDC;
        primaryTabtle[114] = 0x01;
        primaryTabtle[115] = 0x2B;
        primaryTabtle[116] = 0xB5;
        primaryTabtle[117] = 0x8B;
        primaryTabtle[118] = 0x8C;
        primaryTabtle[119] = 0xA7;
        primaryTabtle[120] = 0x21;
        primaryTabtle[121] = 0x4B;
        primaryTabtle[122] = 0xCE;
        primaryTabtle[123] = 0x13;
        primaryTabtle[124] = 0xD7;
        primaryTabtle[125] = 0x07;
        primaryTabtle[126] = 0x6E;
        primaryTabtle[127] = 0x8F;
        primaryTabtle[128] = 0x53;
        primaryTabtle[130] = 0x08;
        primaryTabtle[131] = 0x67;
        primaryTabtle[132] = 0x57;
        primaryTabtle[133] = 0xAA;
        primaryTabtle[134] = 0xBD;
        primaryTabtle[135] = 0xB4;
        primaryTabtle[136] = 0x9D;
        primaryTabtle[137] = 0x2F;
        primaryTabtle[138] = 0x98;
        primaryTabtle[139] = 0xC4;
        primaryTabtle[140] = 0xDE;
        primaryTabtle[141] = 0x25;
        primaryTabtle[142] = 0x5D;
        primaryTabtle[143] = 0x46;
        primaryTabtle[144] = 0x86;
        primaryTabtle[145] = 0x06;
        primaryTabtle[146] = 0x96;
        primaryTabtle[147] = 0x70;
        primaryTabtle[148] = 0x8A;
        primaryTabtle[149] = 0x2C;
        primaryTabtle[150] = 0xE1;
        primaryTabtle[151] = 0x7F;
        primaryTabtle[152] = 0x54;
        primaryTabtle[153] = 0x6C;
        primaryTabtle[154] = 0x94;
        primaryTabtle[155] = 0x0D;
        primaryTabtle[156] = 0x19;
        primaryTabtle[157] = 0xEE;
        primaryTabtle[158] = 0x31;
        primaryTabtle[159] = 0x50;
        primaryTabtle[160] = 0xB7;
        primaryTabtle[161] = 0x64;
        primaryTabtle[162] = 0xAF;
        primaryTabtle[163] = 0x3B;
        primaryTabtle[164] = 0x1A;
        primaryTabtle[165] = 0xE4;
        primaryTabtle[166] = 0x5B;
        primaryTabtle[167] = 0x3E;
        primaryTabtle[168] = 0xBB;
        primaryTabtle[169] = 0x73;
        primaryTabtle[170] = 0x7C;
        primaryTabtle[171] = 0x49;
        primaryTabtle[172] = 0x7A;
        primaryTabtle[173] = 0x69;
        primaryTabtle[174] = 0xA8;
        primaryTabtle[175] = 0xC6;
        primaryTabtle[176] = 0xEF;
        primaryTabtle[177] = 0xA5;
        primaryTabtle[178] = 0xBC;
        primaryTabtle[179] = 0x6D;
        primaryTabtle[180] = 0xDB;
        primaryTabtle[181] = 0x72;
        primaryTabtle[182] = 0x11;
        primaryTabtle[183] = 0x51;
        primaryTabtle[184] = 0x7D;
        primaryTabtle[185] = 0x3C;
        primaryTabtle[186] = 0xC1;
        primaryTabtle[187] = 0x7B;
        primaryTabtle[188] = 0x58;
        primaryTabtle[189] = 0x80;
        primaryTabtle[190] = 0xC9;
        primaryTabtle[191] = 0x52;
        primaryTabtle[192] = 0xA3;
        primaryTabtle[193] = 0xE7;
        primaryTabtle[194] = 0x1B;
        primaryTabtle[195] = 0x87;
        primaryTabtle[196] = 0x27;
        primaryTabtle[197] = 0x22;
        primaryTabtle[198] = 0x2D;
        primaryTabtle[199] = 0xC5;
        primaryTabtle[200] = 0xA6;
        primaryTabtle[201] = 0x20;
        primaryTabtle[202] = 0x24;
        primaryTabtle[203] = 0xA0;
        primaryTabtle[204] = 0xDD;
        primaryTabtle[205] = 0xC3;
        primaryTabtle[206] = 0x5A;
        primaryTabtle[207] = 0x65;
        primaryTabtle[208] = 0xFB;
        primaryTabtle[209] = 0x02;
        primaryTabtle[210] = 0x45;
        primaryTabtle[211] = 0x18;
        primaryTabtle[212] = 0xF8;
        primaryTabtle[213] = 0x9E;
        primaryTabtle[214] = 0xA1;
        primaryTabtle[215] = 0xA4;
        primaryTabtle[216] = 0x0E;
        primaryTabtle[217] = 0xD3;
        primaryTabtle[218] = 0xA9;
        primaryTabtle[219] = 0x4A;
        primaryTabtle[220] = 0xBA;
        primaryTabtle[221] = 0x1C;
        primaryTabtle[222] = 0x04;
        primaryTabtle[223] = 0x3A;
        primaryTabtle[224] = 0xAC;
        primaryTabtle[225] = 0x15;
        primaryTabtle[226] = 0x7E;
        primaryTabtle[227] = 0x0A;
        primaryTabtle[228] = 0x59;
        primaryTabtle[229] = 0xDF;
        primaryTabtle[230] = 0x26;
        primaryTabtle[231] = 0xE6;
        primaryTabtle[232] = 0x5F;
        primaryTabtle[233] = 0x88;
        primaryTabtle[234] = 0x28;
        primaryTabtle[235] = 0x5C;
        primaryTabtle[236] = 0x3D;
        primaryTabtle[237] = 0xE9;
        primaryTabtle[238] = 0xB6;
        primaryTabtle[239] = 0x0C;
        primaryTabtle[240] = 0xD8;
        primaryTabtle[241] = 0x2A;
        primaryTabtle[242] = 0xF7;
        primaryTabtle[243] = 0xED;
        primaryTabtle[244] = 0x56;
        primaryTabtle[245] = 0x39;
        primaryTabtle[246] = 0x36;
        primaryTabtle[247] = 0xFC;
        primaryTabtle[248] = 0xFD;
        primaryTabtle[249] = 0x74;
        primaryTabtle[250] = 0xB8;
        primaryTabtle[251] = 0x48;
        primaryTabtle[252] = 0x03;
        primaryTabtle[253] = 0x99;
        primaryTabtle[254] = 0x93;
        primaryTabtle[255] = 0xD9;
        // This table has 256 slots, which caps the frame at 256 entries (last index 255).
        secondaryTabtle = new int[256];
        secondaryTabtle[0] = 71;
        secondaryTabtle[1] = 228;
        secondaryTabtle[2] = 70;
        secondaryTabtle[3] = 237;
        secondaryTabtle[4] = 75;
        secondaryTabtle[5] = 44;
        secondaryTabtle[6] = 225;
        secondaryTabtle[7] = 36;
        secondaryTabtle[8] = 226;
        secondaryTabtle[9] = 31;
        secondaryTabtle[10] = 51;
        secondaryTabtle[12] = 195;
        secondaryTabtle[13] = 244;
        secondaryTabtle[14] = 110;
        secondaryTabtle[15] = 96;
        secondaryTabtle[16] = 107;
        secondaryTabtle[17] = 160;
        secondaryTabtle[18] = 38;
        secondaryTabtle[19] = 175;
        secondaryTabtle[20] = 143;
        secondaryTabtle[21] = 5;
        secondaryTabtle[22] = 37;
        secondaryTabtle[23] = 140;
        secondaryTabtle[24] = 227;
        secondaryTabtle[25] = 173;
        secondaryTabtle[26] = 221;
        secondaryTabtle[27] = 66;
        secondaryTabtle[28] = 45;
        secondaryTabtle[29] = 182;
        secondaryTabtle[30] = 27;
        secondaryTabtle[31] = 94;
        secondaryTabtle[32] = 222;
        secondaryTabtle[33] = 9;
        secondaryTabtle[34] = 212;
        secondaryTabtle[35] = 89;
        secondaryTabtle[36] = 150;
        secondaryTabtle[37] = 217;
        secondaryTabtle[38] = 12;
        secondaryTabtle[39] = 10;
        secondaryTabtle[40] = 185;
        secondaryTabtle[41] = 229;
        secondaryTabtle[42] = 109;
        secondaryTabtle[43] = 106;
        secondaryTabtle[44] = 69;
        secondaryTabtle[45] = 105;
        secondaryTabtle[46] = 57;
        secondaryTabtle[47] = 131;
        secondaryTabtle[48] = 2;
        secondaryTabtle[49] = 29;
        secondaryTabtle[50] = 103;
        secondaryTabtle[51] = 35;
        secondaryTabtle[52] = 209;
        secondaryTabtle[53] = 41;
        secondaryTabtle[54] = 100;
        secondaryTabtle[55] = 176;
        secondaryTabtle[56] = 219;
        secondaryTabtle[57] = 82;
        secondaryTabtle[58] = 163;
        secondaryTabtle[59] = 205;
        secondaryTabtle[60] = 158;
        secondaryTabtle[61] = 247;
        secondaryTabtle[62] = 177;
        secondaryTabtle[63] = 39;
        secondaryTabtle[64] = 224;
        secondaryTabtle[65] = 194;
        secondaryTabtle[66] = 167;
        secondaryTabtle[67] = 112;
        secondaryTabtle[68] = 68;
        secondaryTabtle[69] = 72;
        secondaryTabtle[70] = 115;
        secondaryTabtle[71] = 108;
        secondaryTabtle[72] = 91;
        secondaryTabtle[73] = 255;
        secondaryTabtle[74] = 201;
        secondaryTabtle[75] = 3;
        secondaryTabtle[76] = 21;
        secondaryTabtle[77] = 93;
        secondaryTabtle[78] = 55;
        secondaryTabtle[79] = 111;
        secondaryTabtle[80] = 61;
        secondaryTabtle[81] = 186;
        secondaryTabtle[82] = 248;
        secondaryTabtle[83] = 152;
        secondaryTabtle[84] = 120;
        secondaryTabtle[85] = 136;
        secondaryTabtle[86] = 197;
        secondaryTabtle[87] = 116;
        secondaryTabtle[88] = 187;
        secondaryTabtle[89] = 145;
        secondaryTabtle[90] = 135;
        secondaryTabtle[91] = 154;
        secondaryTabtle[92] = 252;
        secondaryTabtle[93] = 7;
        secondaryTabtle[94] = 80;
        secondaryTabtle[95] = 170;
        secondaryTabtle[96] = 86;
        secondaryTabtle[97] = 4;
        secondaryTabtle[98] = 87;
        secondaryTabtle[99] = 245;
        secondaryTabtle[100] = 198;
        secondaryTabtle[101] = 102;
        secondaryTabtle[102] = 18;
        secondaryTabtle[103] = 48;
        secondaryTabtle[104] = 191;
        secondaryTabtle[105] = 141;
        secondaryTabtle[106] = 251;
        secondaryTabtle[107] = 119;
        secondaryTabtle[108] = 189;
        secondaryTabtle[109] = 203;
        secondaryTabtle[110] = 117;
        secondaryTabtle[111] = 23;
        secondaryTabtle[112] = 156;
        secondaryTabtle[113] = 148;
        secondaryTabtle[114] = 232;
        secondaryTabtle[115] = 161;
        secondaryTabtle[116] = 26;
        secondaryTabtle[117] = 211;
        secondaryTabtle[118] = 40;
        secondaryTabtle[119] = 220;
        secondaryTabtle[120] = 42;
        secondaryTabtle[121] = 129;
        secondaryTabtle[122] = 16;
        secondaryTabtle[123] = 139;
        secondaryTabtle[124] = 178;
        secondaryTabtle[125] = 142;
        secondaryTabtle[126] = 78;
        secondaryTabtle[127] = 231;
        secondaryTabtle[128] = 34;
        secondaryTabtle[129] = 213;
        secondaryTabtle[130] = 155;
        secondaryTabtle[131] = 19;
        secondaryTabtle[132] = 171;
        secondaryTabtle[133] = 144;
        secondaryTabtle[134] = 43;
        secondaryTabtle[135] = 162;
        secondaryTabtle[136] = 196;
        secondaryTabtle[137] = 183;
        secondaryTabtle[138] = 230;
        secondaryTabtle[139] = 242;
        secondaryTabtle[140] = 11;
        secondaryTabtle[141] = 30;
        secondaryTabtle[142] = 223;
        secondaryTabtle[143] = 73;
        secondaryTabtle[144] = 14;
        secondaryTabtle[145] = 118;
        secondaryTabtle[146] = 59;
        secondaryTabtle[147] = 147;
        secondaryTabtle[148] = 181;
        secondaryTabtle[149] = 179;
        secondaryTabtle[150] = 99;
        secondaryTabtle[151] = 239;
        secondaryTabtle[152] = 49;
        secondaryTabtle[153] = 17;
        secondaryTabtle[154] = 128;
        secondaryTabtle[155] = 254;
        secondaryTabtle[156] = 8;
        secondaryTabtle[157] = 215;
        secondaryTabtle[158] = 58;
        secondaryTabtle[159] = 67;
        secondaryTabtle[160] = 79;
        secondaryTabtle[161] = 238;
        secondaryTabtle[162] = 204;
        secondaryTabtle[163] = 121;
        secondaryTabtle[164] = 92;
        secondaryTabtle[165] = 214;
        secondaryTabtle[166] = 207;
        secondaryTabtle[167] = 83;
        secondaryTabtle[168] = 192;
        secondaryTabtle[169] = 88;
        secondaryTabtle[170] = 50;
        secondaryTabtle[171] = 54;
        secondaryTabtle[172] = 125;
        secondaryTabtle[173] = 137;
        secondaryTabtle[174] = 138;
        secondaryTabtle[175] = 25;
        secondaryTabtle[176] = 193;
        secondaryTabtle[177] = 235;
        secondaryTabtle[178] = 236;
        secondaryTabtle[179] = 165;
        secondaryTabtle[180] = 95;
        secondaryTabtle[181] = 210;
        secondaryTabtle[182] = 63;
        secondaryTabtle[183] = 184;
        secondaryTabtle[184] = 28;
        secondaryTabtle[185] = 85;
        secondaryTabtle[186] = 216;
        secondaryTabtle[187] = 188;
        secondaryTabtle[188] = 151;
        secondaryTabtle[189] = 20;
        secondaryTabtle[190] = 132;
        secondaryTabtle[191] = 233;
        secondaryTabtle[192] = 153;
        secondaryTabtle[193] = 199;
        secondaryTabtle[194] = 159;
        secondaryTabtle[195] = 65;
        secondaryTabtle[196] = 64;
        secondaryTabtle[197] = 234;
        secondaryTabtle[198] = 149;
        secondaryTabtle[199] = 47;
        secondaryTabtle[200] = 218;
        secondaryTabtle[201] = 1;
        secondaryTabtle[202] = 180;
        secondaryTabtle[203] = 101;
        secondaryTabtle[204] = 90;
        secondaryTabtle[205] = 124;
        secondaryTabtle[206] = 76;
        secondaryTabtle[207] = 208;
        secondaryTabtle[208] = 62;
        secondaryTabtle[209] = 157;
        secondaryTabtle[210] = 190;
        secondaryTabtle[211] = 243;
        secondaryTabtle[212] = 113;
        secondaryTabtle[213] = 6;
        secondaryTabtle[214] = 81;
        secondaryTabtle[215] = 246;
        secondaryTabtle[216] = 126;
        secondaryTabtle[217] = 98;
        secondaryTabtle[218] = 168;
        secondaryTabtle[219] = 24;
        secondaryTabtle[220] = 97;
        secondaryTabtle[221] = 133;
        secondaryTabtle[222] = 33;
        secondaryTabtle[223] = 53;
        secondaryTabtle[224] = 74;
        secondaryTabtle[225] = 15;
        secondaryTabtle[226] = 56;
        secondaryTabtle[227] = 146;
        secondaryTabtle[228] = 249;
        secondaryTabtle[229] = 52;
        secondaryTabtle[230] = 13;
        secondaryTabtle[231] = 77;
        secondaryTabtle[232] = 114;
        secondaryTabtle[233] = 60;
        secondaryTabtle[234] = 166;
        secondaryTabtle[235] = 240;
        secondaryTabtle[236] = 172;
        secondaryTabtle[237] = 200;
        secondaryTabtle[238] = 241;
        secondaryTabtle[239] = 174;
        secondaryTabtle[240] = 202;
        secondaryTabtle[241] = 84;
        secondaryTabtle[242] = 127;
        secondaryTabtle[243] = 253;
        secondaryTabtle[244] = 169;
        secondaryTabtle[245] = 32;
        secondaryTabtle[246] = 123;
        secondaryTabtle[247] = 164;
        secondaryTabtle[248] = 250;
        secondaryTabtle[249] = 22;
        secondaryTabtle[250] = 122;
        secondaryTabtle[251] = 130;
        secondaryTabtle[252] = 46;
        secondaryTabtle[253] = 104;
        secondaryTabtle[254] = 134;
        secondaryTabtle[255] = 206;
        // This table has 256 slots, matching the full range of a masked first byte.
        cubicTabtle = new int[256];
        cubicTabtle[0] = 53;
        cubicTabtle[1] = 75;
        cubicTabtle[2] = 129;
        cubicTabtle[3] = 232;
        cubicTabtle[4] = 73;
        cubicTabtle[5] = 99;
        cubicTabtle[6] = 172;
        cubicTabtle[7] = 116;
        cubicTabtle[8] = 219;
        cubicTabtle[9] = 96;
        cubicTabtle[10] = 208;
        cubicTabtle[11] = 15;
        cubicTabtle[12] = 104;
        cubicTabtle[13] = 74;
        cubicTabtle[14] = 240;
        cubicTabtle[15] = 115;
        cubicTabtle[16] = 37;
        cubicTabtle[17] = 176;
        cubicTabtle[18] = 93;
        cubicTabtle[19] = 174;
        cubicTabtle[20] = 132;
        cubicTabtle[21] = 120;
        cubicTabtle[22] = 148;
        cubicTabtle[23] = 203;
        cubicTabtle[24] = 25;
        cubicTabtle[25] = 2;
        cubicTabtle[26] = 223;
        cubicTabtle[27] = 217;
        cubicTabtle[28] = 16;
        cubicTabtle[29] = 245;
        cubicTabtle[30] = 200;
        cubicTabtle[31] = 72;
        cubicTabtle[32] = 51;
        cubicTabtle[33] = 23;
        cubicTabtle[34] = 207;
        cubicTabtle[35] = 35;
        cubicTabtle[36] = 78;
        cubicTabtle[37] = 28;
        cubicTabtle[38] = 19;
        cubicTabtle[39] = 45;
        cubicTabtle[40] = 191;
        cubicTabtle[41] = 250;
        cubicTabtle[42] = 137;
        cubicTabtle[43] = 168;
        cubicTabtle[44] = 82;
        cubicTabtle[45] = 108;
        cubicTabtle[46] = 141;
        cubicTabtle[47] = 230;
        cubicTabtle[48] = 177;
        cubicTabtle[49] = 111;
        cubicTabtle[50] = 201;
        cubicTabtle[51] = 144;
        cubicTabtle[52] = 236;
        cubicTabtle[53] = 185;
        cubicTabtle[54] = 118;
        cubicTabtle[55] = 59;
        cubicTabtle[56] = 155;
        cubicTabtle[57] = 110;
        cubicTabtle[58] = 163;
        cubicTabtle[59] = 142;
        cubicTabtle[60] = 138;
        cubicTabtle[61] = 22;
        cubicTabtle[62] = 169;
        cubicTabtle[63] = 244;
        cubicTabtle[64] = 135;
        cubicTabtle[65] = 113;
        cubicTabtle[66] = 114;
        cubicTabtle[67] = 212;
        cubicTabtle[68] = 134;
        cubicTabtle[69] = 98;
        cubicTabtle[70] = 119;
        cubicTabtle[71] = 222;
        cubicTabtle[72] = 106;
        cubicTabtle[73] = 63;
        cubicTabtle[74] = 20;
        cubicTabtle[75] = 204;
        cubicTabtle[76] = 179;
        cubicTabtle[77] = 71;
        cubicTabtle[78] = 224;
        cubicTabtle[79] = 88;
        cubicTabtle[80] = 127;
        cubicTabtle[81] = 228;
        cubicTabtle[82] = 199;
        cubicTabtle[83] = 246;
        cubicTabtle[84] = 38;
        cubicTabtle[85] = 178;
        cubicTabtle[86] = 147;
        cubicTabtle[87] = 67;
        cubicTabtle[88] = 227;
        cubicTabtle[89] = 225;
        cubicTabtle[90] = 68;
        cubicTabtle[91] = 105;
        cubicTabtle[92] = 36;
        cubicTabtle[93] = 101;
        cubicTabtle[94] = 139;
        cubicTabtle[95] = 122;
        cubicTabtle[96] = 6;
        cubicTabtle[97] = 183;
        cubicTabtle[98] = 189;
        cubicTabtle[99] = 64;
        cubicTabtle[100] = 33;
        cubicTabtle[101] = 54;
        cubicTabtle[102] = 216;
        cubicTabtle[103] = 156;
        cubicTabtle[104] = 87;
        cubicTabtle[105] = 107;
        cubicTabtle[106] = 18;
        cubicTabtle[107] = 62;
        cubicTabtle[108] = 48;
        cubicTabtle[109] = 21;
        cubicTabtle[110] = 42;
        cubicTabtle[111] = 76;
        cubicTabtle[112] = 84;
        cubicTabtle[113] = 123;
        cubicTabtle[114] = 226;
        cubicTabtle[115] = 5;
        cubicTabtle[116] = 151;
        cubicTabtle[117] = 170;
        cubicTabtle[118] = 47;
        cubicTabtle[119] = 181;
        cubicTabtle[120] = 175;
        cubicTabtle[121] = 239;
        cubicTabtle[122] = 218;
        cubicTabtle[123] = 235;
        cubicTabtle[124] = 146;
        cubicTabtle[125] = 131;
        cubicTabtle[126] = 136;
        cubicTabtle[127] = 49;
        cubicTabtle[128] = 231;
        cubicTabtle[129] = 70;
        cubicTabtle[130] = 24;
        cubicTabtle[131] = 184;
        cubicTabtle[132] = 11;
        cubicTabtle[133] = 7;
        cubicTabtle[134] = 160;
        cubicTabtle[135] = 152;
        cubicTabtle[136] = 8;
        cubicTabtle[137] = 255;
        cubicTabtle[138] = 125;
        cubicTabtle[139] = 66;
        cubicTabtle[140] = 229;
        cubicTabtle[141] = 97;
        cubicTabtle[142] = 26;
        cubicTabtle[143] = 95;
        cubicTabtle[144] = 202;
        cubicTabtle[145] = 128;
        cubicTabtle[146] = 79;
        cubicTabtle[147] = 157;
        cubicTabtle[148] = 254;
        cubicTabtle[149] = 197;
        cubicTabtle[150] = 121;
        cubicTabtle[151] = 89;
        cubicTabtle[152] = 143;
        cubicTabtle[153] = 17;
        cubicTabtle[154] = 209;
        cubicTabtle[155] = 140;
        cubicTabtle[156] = 194;
        cubicTabtle[157] = 124;
        cubicTabtle[158] = 91;
        cubicTabtle[159] = 39;
        cubicTabtle[160] = 233;
        cubicTabtle[161] = 77;
        cubicTabtle[162] = 44;
        cubicTabtle[163] = 162;
        cubicTabtle[164] = 196;
        cubicTabtle[165] = 215;
        cubicTabtle[166] = 241;
        cubicTabtle[167] = 3;
        cubicTabtle[168] = 214;
        cubicTabtle[169] = 94;
        cubicTabtle[170] = 247;
        cubicTabtle[171] = 145;
        cubicTabtle[172] = 1;
        cubicTabtle[173] = 61;
        cubicTabtle[174] = 126;
        cubicTabtle[175] = 188;
        cubicTabtle[176] = 251;
        cubicTabtle[177] = 65;
        cubicTabtle[178] = 192;
        cubicTabtle[179] = 242;
        cubicTabtle[180] = 86;
        cubicTabtle[181] = 182;
        cubicTabtle[182] = 158;
        cubicTabtle[183] = 60;
        cubicTabtle[184] = 41;
        cubicTabtle[185] = 171;
        cubicTabtle[186] = 43;
        cubicTabtle[187] = 166;
        cubicTabtle[188] = 213;
        cubicTabtle[189] = 210;
        cubicTabtle[190] = 130;
        cubicTabtle[191] = 193;
        cubicTabtle[192] = 14;
        cubicTabtle[193] = 103;
        cubicTabtle[194] = 206;
        cubicTabtle[195] = 100;
        cubicTabtle[196] = 81;
        cubicTabtle[197] = 90;
        cubicTabtle[198] = 80;
        cubicTabtle[199] = 52;
        cubicTabtle[200] = 234;
        cubicTabtle[201] = 4;
        cubicTabtle[202] = 102;
        cubicTabtle[203] = 221;
        cubicTabtle[204] = 165;
        cubicTabtle[205] = 109;
        cubicTabtle[206] = 249;
        cubicTabtle[208] = 205;
        cubicTabtle[209] = 243;
        cubicTabtle[210] = 29;
        cubicTabtle[211] = 180;
        cubicTabtle[212] = 32;
        cubicTabtle[213] = 56;
        cubicTabtle[214] = 92;
        cubicTabtle[215] = 253;
        cubicTabtle[216] = 154;
        cubicTabtle[217] = 9;
        cubicTabtle[218] = 27;
        cubicTabtle[219] = 220;
        cubicTabtle[220] = 195;
        cubicTabtle[221] = 211;
        cubicTabtle[222] = 85;
        cubicTabtle[223] = 150;
        cubicTabtle[224] = 31;
        cubicTabtle[225] = 159;
        cubicTabtle[226] = 161;
        cubicTabtle[227] = 117;
        cubicTabtle[228] = 198;
        cubicTabtle[229] = 69;
        cubicTabtle[230] = 30;
        cubicTabtle[231] = 187;
        cubicTabtle[232] = 34;
        cubicTabtle[233] = 58;
        cubicTabtle[234] = 237;
        cubicTabtle[235] = 40;
        cubicTabtle[236] = 55;
        cubicTabtle[237] = 167;
        cubicTabtle[238] = 252;
        cubicTabtle[239] = 164;
        cubicTabtle[240] = 83;
        cubicTabtle[241] = 133;
        cubicTabtle[242] = 50;
        cubicTabtle[243] = 238;
        cubicTabtle[244] = 112;
        cubicTabtle[245] = 13;
        cubicTabtle[246] = 57;
        cubicTabtle[247] = 190;
        cubicTabtle[248] = 46;
        cubicTabtle[249] = 173;
        cubicTabtle[250] = 186;
        cubicTabtle[251] = 10;
        cubicTabtle[252] = 153;
        cubicTabtle[253] = 248;
        cubicTabtle[254] = 12;
        cubicTabtle[255] = 149;
        // These are the explicit start values. The first call therefore sees no prior result, and
        // its counter parity starts from 0.
        resultBuffer = null;
        callCount = 0;
    }

    /**
     * Each string is parsed as signed hexadecimal, without a "0x" prefix and with no range check.
     * A non-hex string throws NumberFormatException, and a null element also throws. The output is
     * the same length as the input, so an empty input gives an empty array.
     */
    private static int[] getIntArr(String[] data) {
        int len = data.length;
        int[] retArr = new int[len];
        for (int i = 0; i < len; i++) {
            // The radix is 16, so "ff" and "FF" both give 255, and "10" gives 16, not 10.
            retArr[i] = Integer.parseInt(data[i], 16);
        }
        return retArr;
    }

}
