/*
 * Reads an SRT subtitle file into a list of Srt entries, each holding a number, start and end
 * times in milliseconds, and text. Any exception while reading or parsing returns null rather than
 * a partial list.
 */
package com.tordezo.prepare.support;

import com.tordezo.prepare.entity.Srt;
import com.tordezo.util.NumberParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class SrtParser {
  public static ArrayList<Srt> parseSrt(String srtFilePath,String encoding){
    ArrayList<Srt> list = new ArrayList<Srt>();
    
    try(FileInputStream fileInputStream=new FileInputStream(srtFilePath);
        InputStreamReader inputStreamReader=new InputStreamReader(fileInputStream,encoding);
        LineNumberReader reader=new LineNumberReader(inputStreamReader)){
      
      String line = null;
      //Srt Begin
      while((line=reader.readLine())!=null){
        // Blank lines between cues are skipped. The next non-blank line is taken as the cue
        // number, or -1 if it is not numeric.
        if(line.trim().equals(""))
          continue;
        //line为字幕对应的数字编号
        Srt srt=new Srt();
        srt.number=NumberParser.parseIntOrMinusOne(line);
        //字幕的时间
        String times=reader.readLine();
        //line为字幕的内容，但这里还要循环获取字幕内容，因为字幕内容行的数目不固定
        srt.content="";
        // Text lines are gathered up to the next blank line or the end of the file, then joined
        // with newlines and trimmed.
        while((line=reader.readLine())!=null){
          if(line.trim().equals(""))
            break;
          srt.content=srt.content+line+"\n";//全角空格不变为半角。
        }
        srt.content=srt.content.trim();
        
        srt.startTime=parseTime(times.split("-->")[0]);
        srt.endTime=parseTime(times.split("-->")[1]);
        
        list.add(srt);
      }
    }catch(Exception e){
      list=null;
    }
    return list;
  }
  
  //默认使用GB2312编码
  public static ArrayList<Srt> parseSrt(String srtFilePath){
    return parseSrt(srtFilePath, "GB2312");
  }
  
  private static long parseTime(String time){
    // Parses "HH:MM:SS,mmm". For example, "00:01:02,500" gives 0 + 60000 + 2000 + 500 = 62500 ms,
    // and a non-numeric field counts as zero.
    return NumberParser.parseLongOrZero(time.split(":")[0].trim())*60*60*1000 //hours
    +NumberParser.parseLongOrZero(time.split(":")[1].trim())*60*1000 //minutes
    +NumberParser.parseLongOrZero(time.split(":")[2].split(",")[0].trim())*1000 //seconds
    +NumberParser.parseLongOrZero(time.split(":")[2].split(",")[1].trim());//milliseconds
  }
}
