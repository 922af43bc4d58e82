/*
 * Tails the installer log file and pushes new lines to every WebSocket client. Each pass seeks to
 * the shared offset, reads lines up to the end of the file and stores the new offset. It then
 * broadcasts the non-empty lines, joined with <br/>, as one JSON message. The loop runs until
 * FINISH_FLAG is cleared, and the file is closed when the thread exits.
 */
package com.fenlavik.log.tail;

import com.fenlavik.install.status.InstallStatus;
import com.fenlavik.install.util.LogFileUtils;
import com.fenlavik.install.websocket.WebSocketBroadcaster;
import com.fenlavik.framework.common.exception.enums.GlobalErrorCodeConstants;
import com.fenlavik.framework.common.utils.IoUtils;
import com.fenlavik.framework.common.utils.JsonUtils;
import com.fenlavik.framework.common.utils.ObjectUtils;
import com.fenlavik.framework.common.utils.ToolUtils;
import com.google.common.collect.Maps;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogTailThread extends Thread {

    private final static Logger logger = LoggerFactory.getLogger(LogTailThread.class);

    private final static Integer ZERO = 0;


    /**
     * Shared by every instance; setting it to false from another thread ends the loop after its
     * current pass.
     */
    public static volatile boolean FINISH_FLAG = true;

    /**
     * Static, so a later thread resumes from where an earlier one stopped instead of rereading the
     * file from the start.
     */
    public static long pointer = 0;

    private final Channel channel;

    private final RandomAccessFile logFile;


    public LogTailThread(Channel channel) throws FileNotFoundException {
        String logFilePath = LogFileUtils.getLogFilePath();
        logger.info("获取日志文件路径：{}",logFilePath);
        this.channel = channel;
        this.logFile = new RandomAccessFile(logFilePath, "r");
    }

    @Override
    public void  run() {

        try {
            while (FINISH_FLAG) {
                //每次从原来读取结束的地方接着读取
                this.logFile.seek(pointer);
                // 这个地方存在一个问题，那就是当开始读取的时候，有可能读到一半，指针没有指向到结束的地方，就是没有读到一个完整的行。

                String line = null;
                List<String> logs = new ArrayList<>();
                while ((line = this.logFile.readLine()) != null) {
                    // 这里直接读取是存在乱码的，因为原始文件读的编码是ISO-8859-1，乱码的地方需要指定如下运行进行操作。
                    if(!ObjectUtils.isEmptyAndNull(line) && !ToolUtils.isEmpty(line) && ObjectUtils.isNotEmptyAndNull(line)){
                        // readLine turns each byte into one char, so a character such as 中, stored
                        // as three UTF-8 bytes, arrives as three chars. Taking the ISO-8859-1
                        // bytes back and decoding them as UTF-8 restores it.
                        logger.info("{}",new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                        logs.add(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }

                }
                // 将上次读取结束的地方存放到全局变量中
                pointer = this.logFile.getFilePointer();
                if(ObjectUtils.isNotEmpty(logs)){
                    String  result = ToolUtils.join(logs.toArray(), "<br/>");
                    // The message carries the success code and text, the joined lines as data, and
                    // the LOG status code as action.
                    Map<String,Object> resultMap = Maps.newHashMap();
                    resultMap.put("code", GlobalErrorCodeConstants.SUCCESS.getCode());
                    resultMap.put("msg", GlobalErrorCodeConstants.SUCCESS.getMsg());
                    resultMap.put("data", result);
                    resultMap.put("action", InstallStatus.LOG.getCode());
                    TextWebSocketFrame tws = new TextWebSocketFrame(JsonUtils.toJsonString(resultMap));
                    WebSocketBroadcaster.send2All(tws);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            IoUtils.close(this.logFile);
        }
    }
}
