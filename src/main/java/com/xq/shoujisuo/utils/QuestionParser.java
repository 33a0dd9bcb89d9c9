/*
 * Reads a question bank from a UTF-8 JSON asset with Gson and turns it into either a random set of
 * TopicBean entries or ten evenly spaced QuestionPreview entries. Both public entry points load
 * through loadQuestionsFromAssets, which returns an empty list when reading or parsing fails.
 * Their own catches also keep exceptions from reaching callers, who receive a possibly shorter
 * list instead.
 */
package com.xq.shoujisuo.utils;

import android.content.Context;
import android.util.Log;

import app.lock.core.common.QuestionPreview;
import app.bean.GradeData;
import app.bean.Question;
import app.bean.TopicBean;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 题目数据解析工具
 */
public class QuestionParser {

    private static final String TAG = "QuestionParser";

    /**
     * 从assets中加载题目并随机选择
     * 返回 TopicBean 列表供解锁页面使用
     */
    public static List<TopicBean> loadRandomTopics(Context context, String jsonFileName, int count) {
        List<TopicBean> result = new ArrayList<>();

        try {
            // 使用通用方法加载题库
            List<Question> allQuestions = loadQuestionsFromAssets(context, jsonFileName);
            if (allQuestions.isEmpty()) {
                return result;
            }

            // 随机选择题目
            List<Question> selected = getRandomQuestions(allQuestions, count);

            // 转换为 TopicBean
            for (Question q : selected) {
                // Options are stored as one string separated by 、 and are split into a list for
                // the TopicBean.
                List<String> options = splitOptions(q.getOptions());
                TopicBean topic = new TopicBean(
                        q.getTitle(),
                        options,
                        q.getAnswer()
                );
                result.add(topic);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取预览数据（按固定步长抽样 10 道题）
     */
    public static List<QuestionPreview> loadPreviewDataFromAssets(Context context, String jsonFileName) {
        List<QuestionPreview> previewList = new ArrayList<>();
        try {
            List<Question> allQuestions = loadQuestionsFromAssets(context, jsonFileName);
            if (allQuestions.isEmpty()) {
                Log.i(TAG, " 获取题目为空！");
                return previewList;
            }

            int listSize = allQuestions.size();

            // The step is a tenth of the list size minus one, with a floor of 1. For example, 100
            // questions give step 9 and indices 0, 9, … 81, and 25 questions give step 1 and
            // indices 0 to 9.
            int step = Math.max(1, listSize / 10 - 1);

            // With fewer than ten questions the index passes the end of the list, and the catch
            // returns the previews added up to that point.
            for (int i = 0; i < 10; i++) {
                int index = i * step;
                Question q = allQuestions.get(index);
                previewList.add(new QuestionPreview(q.getTitle(), q.getAnswer()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return previewList;
    }


    /**
     * 从 assets 读取并解析题目 JSON 文件
     * 统一的文件读取逻辑，供题目加载和预览使用
     */
    public static List<Question> loadQuestionsFromAssets(Context context, String fileName) {
        try {
            // 读取 JSON 文件
            InputStream is = context.getAssets().open(fileName);
            // Decoding is set explicitly to UTF-8, so the text reads the same regardless of the
            // platform default charset.
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");

            // 解析 JSON
            Gson gson = new Gson();
            GradeData gradeData = gson.fromJson(reader, GradeData.class);

            // 关闭资源
            reader.close();
            is.close();

            // Gson gives null for empty input, and that becomes an empty list.
            return gradeData != null ? gradeData.getQuestions() : new ArrayList<Question>();

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 从列表中随机选择题目（内部辅助方法）
     */
    private static List<Question> getRandomQuestions(List<Question> source, int count) {
        if (source == null || source.isEmpty()) {
            return new ArrayList<>();
        }

        // A count equal to or above the bank size returns every question in its original order,
        // unshuffled; a count of zero or less returns an empty list.
        if (count >= source.size()) {
            return new ArrayList<>(source);
        }

        // Drawing from a copy keeps the caller's list intact, and removing each pick prevents
        // duplicates. From 5 questions with count 3, the pool shrinks 5, 4, 3.
        List<Question> pool = new ArrayList<>(source);
        List<Question> selected = new ArrayList<>();
        Random random = new Random();

        for (int i = 0; i < count; i++) {
            int index = random.nextInt(pool.size());
            selected.add(pool.get(index));
            pool.remove(index);
        }

        return selected;
    }

    /**
     * 分割选项字符串（内部辅助方法）
     */
    private static List<String> splitOptions(String optionsStr) {
        List<String> options = new ArrayList<>();

        if (optionsStr == null || optionsStr.isEmpty()) {
            return options;
        }

        // 移除末尾的、
        String cleaned = optionsStr;
        // A trailing 、 is dropped first, and blank parts are filtered out below, so "A、B、" and
        // "A、、B" both yield [A, B].
        boolean endsWithDunHao  = optionsStr.endsWith("、");

        if (endsWithDunHao ) {
            cleaned = optionsStr.substring(0, optionsStr.length() - 1);
        }


        // 按 、 分割
        String[] parts = cleaned.split("、");
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                options.add(part.trim());
            }
        }

        return options;
    }
}
