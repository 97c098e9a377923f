/*
 * Holds one transfer record: the mode code, a time, the traffic and per-action counts. It turns
 * the record into four text lines and draws them, optionally inside a framed box. Callers set the
 * public fields or call readState, then call refreshLines, then paint. writeState and readState
 * use the same field order, so a record written by one reads back with the other. The height is
 * always the fixed rowHeight, reapplied on every paint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TransferStatus {
   /**
    * The code picks the mode label and chooses which counts refreshLines shows: codes 1 and 2 show
    * the upload count, and any other code shows the download, delete and fail counts.
    */
   public int status;
   /**
    * Milliseconds passed to Date in refreshLines.
    */
   public long time;
   /**
    * Printed as stored, followed by the suffix KB, with no conversion.
    */
   public long flow;
   public int uploadCount;
   public int downloadCount;
   public int failCount;
   public int deleteCount;
   private Region layout = null;
   private static Font font;
   /**
    * font is assigned inside this initializer, so it is set before lineHeight is read from it.
    */
   private static int lineHeight = (font = TextDraw.BODY_FONT).getHeight();
   /**
    * Entries stay null until refreshLines fills all four, so refreshLines must run before the
    * first paint.
    */
   private String[] lines = new String[4];
   /**
    * Controls only the framed box. The text lines are drawn either way.
    */
   private boolean visible = false;
   private static int padding = 3;
   private static int margin = 3;
   /**
    * Four text lines, five margins and padding at the top and bottom. For example, a 16-pixel font
    * gives 64 + 15 + 6 = 85.
    */
   public static int rowHeight = 4 * lineHeight + 5 * margin + 2 * padding;

   public TransferStatus() {
      // The Region must exist before syncLayout writes the height into it.
      this.layout = new Region();
      this.syncLayout();
   }

   public final void refreshLines() {
      // 时间格式: yyyy-MM-dd HH:mm:ss
      StringBuffer date = new StringBuffer();
      Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
      calendar.setTime(new Date(this.time));
      date.append(calendar.get(Calendar.YEAR));
      // Calendar months start at 0, so 1 is added. Values below 10 get a leading zero with the
      // separator, so month 3 becomes -03.
      int month = calendar.get(Calendar.MONTH) + 1;
      if (month < 10) {
         date.append("-0");
      } else {
         date.append('-');
      }
      date.append(month);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      if (day < 10) {
         date.append("-0");
      } else {
         date.append('-');
      }
      date.append(day);
      date.append(' ');
      // No separator is added because the hour follows the space. A single-digit hour only gets a
      // leading 0.
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      if (hour < 10) {
         date.append("0");
      }
      date.append(hour);
      int minute = calendar.get(Calendar.MINUTE);
      if (minute < 10) {
         date.append(":0");
      } else {
         date.append(':');
      }
      date.append(minute);
      int second = calendar.get(Calendar.SECOND);
      if (second < 10) {
         date.append(":0");
      } else {
         date.append(':');
      }
      date.append(second);
      this.lines[0] =
         (new StringBuffer()).append("时间:")
            .append(date.toString())
            .toString();
      String[] target = this.lines;
      StringBuffer statusLine = (new StringBuffer()).append("状态:");
      String statusText = null;
      switch (this.status) {
         case 1:
            statusText = "手机合并到网络";
            break;
         case 2:
            statusText = "手机覆盖网络";
            break;
         case 3:
            statusText = "网络合并到手机";
            break;
         case 4:
            statusText = "网络覆盖手机";
      }

      // A code outside 1 to 4 leaves statusText null, which StringBuffer appends as the text null.
      target[1] = statusLine.append(statusText).toString();
      this.lines[2] =
         (new StringBuffer()).append("流量:")
            .append(this.flow)
            .append("KB")
            .toString();
      if (this.status != 2 && this.status != 1) {
         this.lines[3] =
            (new StringBuffer()).append("操作:下载")
               .append(this.downloadCount)
               .append("删除")
               .append(this.deleteCount)
               .append("失败")
               .append(this.failCount)
               .toString();
      } else {
         this.lines[3] =
            (new StringBuffer()).append("操作:上传")
               .append(this.uploadCount)
               .toString();
      }

   }

   public final void paint(Graphics g) {
      int x = this.layout.left;
      int y = this.layout.top;
      g.setFont(font);
      this.layout.left = x;
      this.layout.top = y;
      this.syncLayout();
      // The frame is drawn from the outside in: a gradient fill inset by 2, a light 1-pixel inner
      // frame, then a dark outer frame whose lines stop short of the corners.
      if (this.visible) {
         int boxX = x + padding;
         int boxY = y + padding;
         // Three padding widths are taken off the width, compared with two off the height.
         int boxWidth = this.layout.right - 3 * padding;
         int boxHeight = this.layout.bottom - 2 * padding;
         int fillColor = 16637551;
         int lightColor = 16639113;
         int darkColor = 15058263;
         g.setColor(fillColor);
         UiPainter.drawGradientRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4, lightColor, fillColor, 1, false, g);
         g.setColor(lightColor);
         g.drawLine(boxX + 1, boxY + 1, boxX + boxWidth - 2, boxY + 1);
         g.drawLine(boxX + 1, boxY + boxHeight - 2, boxX + boxWidth - 2, boxY + boxHeight - 2);
         g.drawLine(boxX + 1, boxY + 1, boxX + 1, boxY + boxHeight - 2);
         g.drawLine(boxX + boxWidth - 2, boxY + 1, boxX + boxWidth - 2, boxY + boxHeight - 2);
         g.setColor(darkColor);
         g.drawLine(boxX + 1, boxY, boxX + boxWidth - 2, boxY);
         g.drawLine(boxX + 1, boxY + boxHeight - 1, boxX + boxWidth - 2, boxY + boxHeight - 1);
         g.drawLine(boxX, boxY + 1, boxX, boxY + boxHeight - 2);
         g.drawLine(boxX + boxWidth - 1, boxY + 1, boxX + boxWidth - 1, boxY + boxHeight - 2);
      }

      g.setColor(6118749);

      // Each line steps down by lineHeight plus margin.
      for(int line = 0; line < this.lines.length; ++line) {
         // Line i sits at y + padding + margin + i * (margin + lineHeight). With a 16-pixel font,
         // the lines start at y + 6, 25, 44 and 63.
         g.drawString(this.lines[line], padding + margin, y + padding + margin + line * (margin + lineHeight), Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Only the height is set. Left, top and width come from setBounds.
    */
   private void syncLayout() {
      this.layout.bottom = rowHeight;
   }

   public final void setBounds(int x, int y, int width) {
      this.layout.left = 0;
      this.layout.top = y;
      this.layout.right = width;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Writes 36 bytes: one int, two longs, then four ints. readState must read them in this same
    * order.
    */
   public final void writeState(DataOutputStream out) throws IOException {
      out.writeInt(this.status);
      out.writeLong(this.time);
      out.writeLong(this.flow);
      out.writeInt(this.uploadCount);
      out.writeInt(this.downloadCount);
      out.writeInt(this.failCount);
      out.writeInt(this.deleteCount);
   }

   /**
    * Reads the fields in the order writeState writes them. It does not rebuild the text lines, so
    * refreshLines must follow.
    */
   public final void readState(DataInputStream in) throws IOException {
      this.status = in.readInt();
      this.time = in.readLong();
      this.flow = in.readLong();
      this.uploadCount = in.readInt();
      this.downloadCount = in.readInt();
      this.failCount = in.readInt();
      this.deleteCount = in.readInt();
   }
}
