/*
 * Fills a comma-separated template of values from a comma-separated index line, following a
 * pipe-separated list of "from-count" pairs. transform splits all three strings, getC3rvArrayList
 * parses the pairs, and replaceAllData walks them in order. Each pair copies count consecutive
 * index values into the template, starting at template position from. The index position for each
 * pair is the sum of the earlier counts, so index values are consumed in sequence. The class also
 * reads one numbered line from a text file and computes a combined index from key state values.
 */
package com.pelralia.sanxing.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class InfraredFormatsUtil {
	
	/**
	 * 格式转换的工具
	 * @param c3rvData     类2数据
	 * @param formatString 6c数据格式
	 * @param indexString  Index数据
	 * @return String[] 6c数据
	 */
	public static String[] transform(String c3rvData,String formatString,String indexString){
		String[] formatResult = null;
		// When the pair list is exactly "0-0|", the index line split on commas is returned as is,
		// and the template is ignored.
		if(!("".equals(c3rvData))
				&&"0-0|".equals(c3rvData)){
			formatResult = InfraredFormatsUtil.convertStrToArray(indexString);
		}else{
			String[] c3rvStrArray = InfraredFormatsUtil.convertStrToArray2(c3rvData);
			String[] format_6c = InfraredFormatsUtil.convertStrToArray(formatString);
			String[] index_6c = InfraredFormatsUtil.convertStrToArray(indexString);
			ArrayList<ArrayList<Integer>> c3rvArrayList = getC3rvArrayList(c3rvStrArray);
			// With pairs "2-3|7-1" and index "a,b,c,d", template positions 2, 3 and 4 get a, b and
			// c, and position 7 gets d; a from plus count past the template length, or counts
			// summing past the index length, throws ArrayIndexOutOfBoundsException.
			formatResult = replaceAllData(c3rvArrayList,index_6c,format_6c);
		}
		
		return formatResult;
	}
	
	
	/**
	 * 执行数据替换
	 * @param al 也就是生成的list
	 * @param index_6c index的数组数据
	 * @param format_6c 6c格式的数组数据
	 * @return String[]
	 */
	private static String[] replaceAllData(ArrayList<ArrayList<Integer>> al,String[] index_6c,String[] format_6c){
		for(int i=0;i<al.size();i++){
			// format_6c is reassigned to the same array each time, since replaceUnitData writes
			// into it and returns it.
			format_6c = replaceUnitData(al.get(i),format_6c,index_6c,getIndexArrNum(al,i));
		}
		
		return format_6c;
	}
	
	/**
	 * Sums the counts of every pair before position index; for "2-3|7-1" the second pair starts
	 * reading at index 3.
	 */
	private static int getIndexArrNum(ArrayList<ArrayList<Integer>> al,int index){
		int num = 0;
		for(int i=0;i<index;i++){
			num += al.get(i).get(1);
		}
		
		return num;
	}
	
	/**
	 * 替换数据
	 * @param al
	 * @param format_6c
	 * @return String
	 */
	private static String[] replaceUnitData(ArrayList<Integer> al,String[] format_6c,String[] index_6c,int indexnum){
		int from = al.get(0);
		int count = al.get(1);
		
		for(int i=0;i<count;i++){
			// indexnum + i walks the index array in sequence, while from + i walks the template.
			format_6c[from+i] = index_6c[indexnum+i];
		}
		
		return format_6c;
	}
	
	/**
	 * 获取请IR2格式数据的ArrayList  
	 * @param c3rvData 类2格式的string数组
	 * @return ArrayList
	 */
	private static ArrayList<ArrayList<Integer>> getC3rvArrayList(String[] c3rvData){
		ArrayList<ArrayList<Integer>> al = new ArrayList<ArrayList<Integer>>();
		for(String item : c3rvData ){
			al.add(getC3rvUnit(item));
		}
		
		return al;
	}
	
	/**
	 * 用来获取请IR2格式数据   如0-1
	 * @param str 类2格式的单个数据
	 * @return ArrayList<Integer>
	 */
	public static ArrayList<Integer> getC3rvUnit(String str){
		String[] ss = convertStrToArray3(str);
		ArrayList<Integer> al = new ArrayList<Integer>();
		// A string with no "-" leaves ss with one element, so ss[1] throws; non-numeric text
		// throws NumberFormatException.
		al.add(Integer.parseInt(ss[0].trim()));
		al.add(Integer.parseInt(ss[1].trim()));
		
		return al;
	}
	
	/**
	 * 这里是截分数据的方法    以","截分
	 * @param str  需要截分的字符串
	 * @return String[]
	 */
	public static String[] convertStrToArray(String str){
		String[] strArray = null;
		// String.split drops trailing empty strings, so "a,b," gives two elements.
		strArray = str.split(",");
		return strArray;
	}
	

	/**
	 * 这里是截分数据的方法    以"|"截分
	 * @param str  需要截分的字符串
	 * @return String[]
	 */
	public static String[] convertStrToArray2(String str){
		String[] strArray = null;
		// The pipe is escaped because split takes a regular expression; a trailing "|" leaves no
		// empty last entry.
		strArray = str.split("\\|");
		return strArray;
	}
	
	/**
	 * 这里是截分数据的方法    以"-"截分
	 * @param str  需要截分的字符串
	 * @return String[]
	 */
	public static String[] convertStrToArray3(String str){
		String[] strArray = null;
		strArray = str.split("\\-");
		return strArray;
	}
	
	
	/**
	 *  获取Index数据的方法
	 * @param infraredLocation    文件路径
	 * @param line    红外次数
	 * @return
	 */
	public static String getIndexData(String infraredLocation,int line){
		String indexStringResult = null;
		String indexString = null;
        // line is 1-based: the first line read is counted as 1.
        int count = 1;
        try {
            FileReader file = new FileReader(infraredLocation);
            BufferedReader br = new BufferedReader(file);
            // Every line is read to the end, but only the numbered one is kept; a file with fewer
            // lines, or one that fails to open or read, gives null, with the exception printed.
            while ((indexString = br.readLine()) != null) {
                if (count == line) {
                	indexStringResult = indexString;
                }
                count++;
            }
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return indexStringResult;
	}
	
	/**
	 * 获取index漫游的序号的
	 * @param type  按键类型
	 * @param key_squency  方案码  15,3000,15000;
	 * @param cOnoff  用于存储的是当前的开关的状态
     * @param cMode   用于存储的是当前的模式    
     * @param cTemp   用于存储的是当前的温度
     * @param cWind   用于存储的是当前的风量 
     * @param cWinddir   临时标志,用于存储的是当前的风向情况
     * @param cKey      用于存储的是当前的键值
     * @return
	 */
	public static int getIndexData(String type,int key_squency,int cOnoff,int cMode,int cTemp,int cWind,int cWinddir,int cKey){
		int indexdata = -1;
		// Any key_squency other than 15, 3000 or 15000 leaves the result at -1.
		switch(key_squency)
        {
            case 15:
            	if(type != null && !"".equals(type)){
            		if("".equals(type)){
            			indexdata = 1;
            		}else if("".equals(type)){
            			indexdata = 2;
            		}else if("".equals(type)){
            			indexdata = 3;
            		}else if("".equals(type)){
            			indexdata = 4;
            		}else if("".equals(type)){
            			indexdata = 5;
            		}else if("".equals(type)){
            			indexdata = 6;
            		}else if("".equals(type)){
            			indexdata = 7;
            		}else if("".equals(type)){
            			indexdata = 8;
            		}else if("".equals(type)){
            			indexdata = 9;
            		}else if("".equals(type)){
            			indexdata = 10;
            		}else if("".equals(type)){
            			indexdata = 11;
            		}else if("".equals(type)){
            			indexdata = 12;
            		}else if("".equals(type)){
            			indexdata = 13;
            		}else if("".equals(type)){
            			indexdata = 14;
            		}
            	}
                break;
            case 3000:
            	// Mixed-radix index: with cWinddir 0-4, cWind 0-3, cTemp 0-14, cMode 0-4 and
            	// cOnoff 0-1, each combination maps to a distinct value from 1 to 3000; for
            	// example 0,1,2,3,4 gives 300+40+15+4+1 = 360.
            	indexdata = cOnoff*1500+cMode*300+cTemp*20+cWind*5+cWinddir+1;
                break;
            case 15000:
            	// Same scheme with cKey as the lowest digit and each other weight five times the
            	// matching weight above; with cKey 0-4 the values run from 1 to 15000, the top
            	// being 7500+6000+1400+75+20+4+1.
            	indexdata = cOnoff*7500+cMode*1500+cTemp*100+cWind*25+cWinddir*5+cKey+1;
                break;
        }

		return indexdata;
	}
	
}
