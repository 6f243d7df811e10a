/*
 * Converts between ints and Chinese numerals. numberToChinese splits a number into four-digit
 * groups from the low end, spells each with sectionTrans, and appends 万 or 亿 from getWeight.
 * ChineseToNumber splits the text at 亿 and 万 and reads each group with sectionChinese through the
 * character map in Tool.
 */
package com.android.tiantianhaokan.util;

import java.util.HashMap;

/*
 * 汉字与数字进行转换的工具类
 * */
public class NumberUtill {


    /*
     * 将a转化成中文，0-9
     * */
    public static String TooltoCh(int a){
        // Returns "erro" for anything outside 0 to 9.
        String r="erro";
        switch(a){
            case 0:
                r="零";
                break;
            case 1:
                r="一";
                break;
            case 2:
                r="二";
                break;
            case 3:
                r="三";
                break;
            case 4:
                r="四";
                break;
            case 5:
                r="五";
                break;
            case 6:
                r="六";
                break;
            case 7:
                r="七";
                break;
            case 8:
                r="八";
                break;
            case 9:
                r="九";
                break;
            default:

        }
        return r;
    }

    /*
     * 获取10的权重
     * */
    public static String getPos(int index){
        // index is the digit position within a group; position 0 and anything above 3 get no unit.
        String r="";
        switch(index){
            case 3:
                r="千";
                break;
            case 2:
                r="百";
                break;
            case 1:
                r="十";
                break;
            default:

        }
        return r;
    }

    /*
     * 获取10^4的权重
     * */
    public static String getWeight(int section){
        String r="";
        switch(section){
            case 1:
                r="万";
                break;
            case 2:
                r="亿";
                break;
            default:

        }
        return r;
    }

    /*
     * 把阿拉伯数字转换成中文
     * */
    public static String numberToChinese(int num){
        if(num==0){
            return "零";
        }
        String ReturnString="";
        boolean flag=false;
        int section=0;//记录转换成中文在第几部分
        while(num>0){
            int v=num%10000;//每四个数字转换,号后面的就是数字权重,万,亿等，
            // flag from the lower group means it was nonzero but under 1000, so a 零 goes between
            // it and this group. For 10010 the low group gives 一十, then 零 is added, then 一万,
            // yielding 一万零一十.
            if(flag){//如果上一次与这次哦产生了补零,就要添加一个零
                ReturnString=TooltoCh(0)+ReturnString;
            }
            String str=sectionTrans(v);
            // An all-zero group gets no 万 or 亿 suffix.
            if(v!=0){
                str+=getWeight(section);
            }
            ReturnString=str+ReturnString;
            flag=v>0&&v<1000;
            num=num/10000;
            section++;

        }
        // Drops the leading 一 for 10 to 19, so 15 comes out as 十五 rather than 一十五.
        if((ReturnString.length()==2||ReturnString.length()==3)&&ReturnString.contains("一十")){
            ReturnString=ReturnString.substring(1,ReturnString.length());
        }
        return ReturnString;
    }


    /*
     * 将一个四位的数字转换成中文
     * */
    public static String sectionTrans(int section){
        StringBuilder sb=new StringBuilder();
        int index=0;
        // Starts true so that trailing zeros add nothing: 1000 gives 一千. An inner run of zeros
        // adds a single 零: 1001 gives 一千零一.
        boolean flag=true;	//记录是否产生了补零
        while(section>0){
            int v=section%10;
            if(v==0){
                if(!flag){
                    sb.insert(0,TooltoCh(0));
                    flag=true;
                }
            }else{
                flag=false;
                sb.insert(0, getPos(index));
                sb.insert(0, TooltoCh(v));

            }
            index++;
            section=section/10;
        }
        return sb.toString();
    }



    /*
     * 把中文转换成阿拉伯数字,只支持到亿这个数目
     * */
    public int ChineseToNumber(String chiNum){
        int number;
        String numE=new String();
        String numW=new String();
        String num=new String();
        String num2=chiNum;
        for(int i=0;i<num2.length();i++){
            // Strips 零 characters, since group boundaries and units carry the place values.
            if('零'==num2.charAt(i)){
                num2=num2.substring(0, i)+num2.substring(i+1);
            }
        }
        boolean flag=true;
        int pointfour=0;
        for(int i=0;i<num2.length();i++){
            if(num2.charAt(i)=='亿'){
                numE=num2.substring(0,i);
                num=num2.substring(i+1);
                // pointfour marks where the 万 group starts, so digits after 亿 are not counted
                // again in numW.
                pointfour=i+1;
                flag=false;
            }
            if(num2.charAt(i)=='万'){
                numW=num2.substring(pointfour,i);
                num=num2.substring(i+1);
                flag=false;
            }
        }
        if(flag){
            num=num2;
        }
        int n=sectionChinese(numE);
        int w=sectionChinese(numW);
        int g=sectionChinese(num);
        // Example: 三万零五 becomes 三万五, so numW is 三 and num is 五, giving 5 + 3*10000 = 30005. An
        // empty group reads as 0.
        number=g+w*10000+n*100000000;
        return number;
    }

    /*
     * 将一个四位以下的数字转换成阿拉伯数字
     * */
    public int sectionChinese(String chiNum){
        int number=0;
        int compute_index=0;

        for(int index =0;index<chiNum.length();index++){
            // Raw map lookup unboxed to int; a character outside the map returns null and throws
            // here.
            int temp=(int)Tool.intList.get(chiNum.charAt(index));
            // A unit multiplies the digit before it, or 1 if there is none. 三百二十五 adds 300, then
            // 20, then the final 5, giving 325; 十五 gives 10 + 5.
            if(temp==10||temp==100||temp==1000){
                temp*=compute_index==0?1:compute_index;
                number+=temp;
            }else if(index==chiNum.length()-1){
                number+=temp;
            }
            compute_index=temp;
        }
        return number;
    }

    /**
     * intList maps each digit character to 0 to 9 and 十, 百, 千 to 10, 100, 1000. It is filled once
     * in the static block.
     */
    public static class Tool{

        public static String[] chnNumChar = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        public static char[] chnNumChinese = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
        public static String[] chnUnitSection = {"", "万", "亿", "万亿"};
        public static String[] chnUnitChar = {"", "十", "百", "千"};
        public static HashMap intList=new HashMap();
        static{
            for(int index=0;index<chnNumChar.length;index++){
                intList.put(chnNumChinese[index], index);
            }
            intList.put('十', 10);
            intList.put('百', 100);
            intList.put('千', 1000);
        }
    }
}
