/*
 * Lazily loaded singleton that maps a character to its pinyin readings, using a Properties table
 * read from a classpath resource. The first getPinyins call creates the instance and loads the
 * whole table synchronously. A lookup keys the table by the character's uppercase hex code and
 * returns the comma-separated list between the record's first "(" and last ")".
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * 汉字转拼音字典
 *
 */

public class PinyinDictionary {
    /**
     * 字典
     */
    private Properties dictionary = null;

    /**
     * 本地字典流
     */
    private BufferedInputStream dictStream;

    /**
     * 单例
     */
    private static volatile PinyinDictionary instance;

    /**
     * 私有化构造方法
     */
    private PinyinDictionary() {
        this.loadDictionary();
    }

    /**
     * 获取字符的所有拼音
     *
     * @param ch 字符
     * @return 字典中有该字符则返回所有拼音,否则返回空数组
     */
    public static String[] getPinyins(char ch) {
        return getInstance().parsePinyins(ch);
    }

    /**
     * 单例模式，获取实例
     *
     * @return 返回单例的实例对象
     */
    public static PinyinDictionary getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the second check inside the lock stops two threads from each loading the
        // table.
        PinyinDictionary result = instance;
        if (result == null) {
            synchronized (PinyinDictionary.class) {
                result = instance;
                if (result == null) {
                    result = new PinyinDictionary();
                    instance = result;
                }
            }
        }

        return result;
    }

    /**
     * 释放字典
     */
    public void release() {
        if (instance == null)
            return;
        if (instance.dictStream != null)
            instance.dictStream = null;
        if (instance.dictionary != null)
            instance.dictionary = null;
        // After release, the next getInstance builds a fresh instance and reloads the table. A
        // caller still holding the old instance gets null records, because lookupPinyin catches
        // the failure.
        instance = null;
    }

    /**
     * 加载字典表
     */
    private void loadDictionary() {
        try {
            dictionary = new Properties();
            // 加载本地字典: pinyin4j's table, from its jar on the classpath
            this.dictStream = openAsset("/pinyindb/unicode_to_hanyu_pinyin.txt");
            // If reading fails, the error is printed and the table stays empty or partly filled,
            // so characters it lacks yield no readings.
            dictionary.load(dictStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dictStream != null) {
                try {
                    dictStream.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }


    /**
     * 以类路径资源打开字典文件
     */
    private BufferedInputStream openAsset(String name) {
        return new BufferedInputStream(PinyinDictionary.class.getResourceAsStream(name));
    }

    /**
     * 解析拼音，字典内没有该字符时返回空数组
     *
     * @param ch 原文
     * @return 拼音数组
     */
    private String[] parsePinyins(char ch) {

        String record = lookupPinyin(ch);
        if (record != null) {
            // A record such as "(ab1,cd2)" yields ["ab1", "cd2"].
            String pinyinRecord = record.substring(record.indexOf("(") + 1, record.lastIndexOf(")"));
            return pinyinRecord.split(",");
        }
        return new String[0];
    }

    /**
     * 根据单个汉字查询拼音
     */
    private String lookupPinyin(char type) {
        String record = null;
        try {
            // Keys are uppercase hex with no leading zeros: the character 0x4E00 becomes "4E00".
            String tempType = Integer.toHexString(type).toUpperCase();
            record = dictionary.getProperty(tempType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }
}
