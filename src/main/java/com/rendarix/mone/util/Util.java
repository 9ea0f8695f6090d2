/*
 * Reads text assets through App's context, draws random ints and rounded ratios, and stamps an
 * image onto every page of a PDF. The asset readers swallow I/O errors, printing the stack trace
 * and returning whatever was read. The PDF method instead throws, and writes its result to a new
 * randomly named file.
 */
package com.rendarix.mone.util;

import android.content.res.AssetManager;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.rendarix.mone.App;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

public class Util {

  public static String getJson(String fileName) {
    StringBuilder stringBuilder = new StringBuilder();
    //得到资源中的asset数据流
    AssetManager assetManager = App.getContext().getAssets();
    try (BufferedReader bf = new BufferedReader(new InputStreamReader(
              assetManager.open(fileName)))) {
      String line;
      // readLine drops line breaks and they are not added back, so a file with lines a and b
      // becomes "ab".
      while ((line = bf.readLine()) != null) {
        stringBuilder.append(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return stringBuilder.toString();
  }


  public static int getRandomInt(int min,int max){
    Random random = new Random();
    // nextInt(max - min) yields 0 to max-min-1, so the result lies in [min, max): min 3 and max 6
    // give 3, 4 or 5. max must exceed min, or nextInt throws IllegalArgumentException.
    return random.nextInt(max - min) + min;
  }

  public static double getScore(double x, double y) {
    // Going through Double.toString keeps the printed decimal, such as 0.1, instead of its binary
    // expansion. The quotient is rounded half-up to two places, so 2 and 3 give 0.67. A y of zero
    // throws ArithmeticException.
    BigDecimal result =new BigDecimal(Double.toString(x)).divide(new BigDecimal(Double.toString(y)), 2,
            BigDecimal.ROUND_HALF_UP);
    return result.doubleValue();
  }

  public static String getStringFromAssets(String identify) {
    StringBuffer stringBuffer = new StringBuffer();
    try (InputStreamReader isr = new InputStreamReader(App.getContext().getAssets().open(identify));
         BufferedReader br = new BufferedReader(isr)) {
      String line;
      while ((line = br.readLine()) != null) {
        stringBuffer.append(line);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return stringBuffer.toString();
  }

  /**
   * Unlike getStringFromAssets, keeps each line as its own element.
   */
  public static ArrayList<String> getStringListFromAssets(String city) {
    ArrayList<String> lines = new ArrayList<>();
    try (InputStreamReader isr = new InputStreamReader(App.getContext().getAssets().open(city));
         BufferedReader br = new BufferedReader(isr)) {
      String line;
      while ((line = br.readLine()) != null) {
        lines.add(line);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return lines;
  }


  /***
   * @return 处理后的文件路径
   */
  public static String setImgWatermark(String PDF_PATH, String picPath, String parentPath)
          throws IOException, DocumentException {
    // The source PDF is not overwritten: output goes to a new random name under parentPath, and
    // that path is returned.
    String unsignedFilePath = parentPath+"/"+ FileUtils.getRandomFileName()+".pdf";
    FileOutputStream out = new FileOutputStream(unsignedFilePath);
    BufferedOutputStream bout = new BufferedOutputStream(out);
    PdfReader reader = new PdfReader(PDF_PATH);
    PdfStamper stamper = new PdfStamper(reader, bout);
    // PDF pages are numbered from 1, so with total one past the page count the loop covers every
    // page.
    int total = reader.getNumberOfPages() + 1;
    PdfContentByte content;
    stamper.getAcroFields();
    PdfGState gs = new PdfGState();
    for (int i = 1; i < total; i++) {
      content = stamper.getOverContent(i);// 在内容上方加水印
      gs.setFillOpacity(0.8f);// 透明度
      content.setGState(gs);
      // The image is loaded again for each page. Of the three scaling calls, scaleAbsolute runs
      // last and sets the final size, so the picture is drawn 100 by 100 points at the bottom-left
      // corner with 0.8 fill opacity.
      Image image = Image.getInstance(picPath);
      //设置 Image（图片）位置
      image.setAbsolutePosition(0, 0);
      //等比例缩放图片
      image.scaleToFit(200, 200);
      //设置图片缩放百分比
      image.scalePercent(150);
      // 设置图片的绝对大小
      image.scaleAbsolute(100, 100);
      content.addImage(image);
      content.stroke();
    }
    // Closing the stamper writes the finished PDF to the output stream; until then the output file
    // is incomplete.
    stamper.close();
    reader.close();

    return unsignedFilePath;
  }
}
