/*
 * Supplies three fixed pools of ten multiple-choice arithmetic questions at rising difficulty:
 * two-digit sums, one- or two-step word problems, and multi-step word problems with multiplication
 * and division. Each TopicBean holds the question text, three option strings and the correct
 * answer, and in every entry the answer equals one of the options exactly. The three methods are
 * independent and share no state.
 */
package com.xq.shoujisuo.utils;

import app.bean.TopicBean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GetQuestionsUtils {

    public static Set<TopicBean> getEasyTopic() {

        // Each call builds a new HashSet, so callers may change it. The iteration order is not the
        // insertion order. Whether equal questions collapse into one depends on
        // TopicBean's equals and hashCode.
        Set<TopicBean> questionBeanSet = new HashSet<>();
        // The option lists come from Arrays.asList, so they are fixed-size: entries can be
        // replaced but not added or removed.
        questionBeanSet.add(new TopicBean(" 65+17= ？", Arrays.asList("80", "82", "87"), "82"));
        questionBeanSet.add(new TopicBean(" 61+29= ？", Arrays.asList("85", "90", "95"), "90"));
        questionBeanSet.add(new TopicBean(" 63+26= ？", Arrays.asList("75", "89", "92"), "89"));
        questionBeanSet.add(new TopicBean(" 83+17= ？", Arrays.asList("85", "90", "100"), "100"));
        questionBeanSet.add(new TopicBean(" 57+10= ？", Arrays.asList("60", "67", "72"), "67"));
        questionBeanSet.add(new TopicBean(" 13+50= ？", Arrays.asList("52", "60", "63"), "63"));
        questionBeanSet.add(new TopicBean(" 37+12= ？", Arrays.asList("49", "55", "68"), "49"));
        questionBeanSet.add(new TopicBean(" 69+19= ？", Arrays.asList("72", "85", "88"), "88"));
        questionBeanSet.add(new TopicBean(" 49+20= ？", Arrays.asList("69", "75", "84"), "69"));
        questionBeanSet.add(new TopicBean(" 20+13= ？", Arrays.asList("23", "33", "36"), "33"));
        return questionBeanSet;
    }

    /**
     * Word problems that need one or two additions or subtractions, or a single multiplication or
     * division.
     */
    public static Set<TopicBean> getNormalTopic() {

        Set<TopicBean> questionBeanSet = new HashSet<>();
        questionBeanSet.add(new TopicBean(" 刚刚有9本书，爸爸又给他买了5本，小明借去2本，刚刚还有几本书？", Arrays.asList("11", "12", "13"), "12"));
        // The answer counts the child himself: 8 ahead + 1 + 3 behind = 12.
        questionBeanSet.add(new TopicBean(" 一队小学生，小索前面有8个学生比他高，后面有3个学生比他矮，这队小学生共有多少人？", Arrays.asList("10", "11", "12"), "12"));
        questionBeanSet.add(new TopicBean(" 小伦吃了8块饼干后，小伦现在有4块饼干，小伦原来有多少块饼干？", Arrays.asList("4", "8", "12"), "12"));
        questionBeanSet.add(new TopicBean(" 第二中队有8名男同学，女同学的人数跟男同学同样多，第二中队共有多少名同学？", Arrays.asList("13", "15", "16"), "16"));
        // After the transfer the counts are 8 and 12, so the gap is 4, not 2.
        questionBeanSet.add(new TopicBean(" 小杰和小迅每人有10张画片，小杰给小迅2张后，小迅比小杰多几张？", Arrays.asList("2", "3", "4"), "4"));
        questionBeanSet.add(new TopicBean(" 猫妈妈给小白5条鱼，给小花4条鱼，小白和小花共吃了6条，它们还有几条？", Arrays.asList("3", "4", "5"), "3"));
        questionBeanSet.add(new TopicBean(" 2千克鲜鱼晒1千克鱼干，要晒8千克鱼干，需要多少千克鲜鱼？", Arrays.asList("6", "8", "16"), "16"));
        questionBeanSet.add(new TopicBean(" 教室里有48张课桌，要摆成6行，平均每行摆几张？", Arrays.asList("6", "8", "12"), "8"));
        questionBeanSet.add(new TopicBean(" 公园里有9棵柳树，杨树的棵数是柳树的5倍，杨树有多少棵？", Arrays.asList("14", "27", "45"), "45"));
        questionBeanSet.add(new TopicBean(" 商店里有56个红气球，8个黄气球，红气球是黄气球的多少倍？", Arrays.asList("6", "7", "8"), "7"));
        return questionBeanSet;
    }


    /**
     * Multi-step problems; each answer can be checked by undoing the stated operations.
     */
    public static Set<TopicBean> getHardTopic() {

        Set<TopicBean> questionBeanSet = new HashSet<>();
        // 980 = 2 × ducks + 20, so ducks = 960 / 2 = 480.
        questionBeanSet.add(new TopicBean(" 一个养禽专业户养鸡980只，养的鸡比鸭的2倍多20只。养鸭多少只？", Arrays.asList("480", "520", "560"), "480"));
        questionBeanSet.add(new TopicBean(" 小刚家种了5棵苹果树，今年一共收苹果215千克。有4棵苹果树平均每棵收苹果45千克，另一棵收苹果多少千克？", Arrays.asList("25", "35", "45"), "35"));
        // (242 − 18) / 28 = 224 / 28 = 8 per day under the plan.
        questionBeanSet.add(new TopicBean(" 一个编筐专业户28天编了242个筐，比原计划多编了18个筐，原计划每天编多少个筐？", Arrays.asList("6", "7", "8"), "8"));
        questionBeanSet.add(new TopicBean(" 沙皇商店第一天卖出鸡蛋150千克，第二天比第一天卖出的2倍少75千克。第二天卖出鸡蛋多少千克？", Arrays.asList("215", "225", "255"), "225"));
        questionBeanSet.add(new TopicBean(" 学校开运动会。16个班共有384名运动员，平均每个班有多少名运动员？", Arrays.asList("24", "26", "28"), "24"));
        questionBeanSet.add(new TopicBean(" 一个木工组要做1450张课桌。已经做了640张，剩下的要用30天做完。平均每天要做多少张？", Arrays.asList("27", "30", "36"), "27"));
        questionBeanSet.add(new TopicBean(" 学校买来42包练习本，每包20本。每班分84本，能够分给几人班？", Arrays.asList("8", "10", "15"), "10"));
        // The wrong division recovers the dividend: 56 × 13 + 52 = 780, and 780 / 65 = 12 exactly.
        questionBeanSet.add(new TopicBean(" 小瓜在计算除法的时候，把除数65写成56，结果得到的商是13还余52。想一想：正确的商应该是多少？", Arrays.asList("12", "13", "15"), "12"));
        // The classroom cleaners number 36 / 3 = 12, so the total is 36 + 12 + 27 = 75.
        questionBeanSet.add(new TopicBean(" 同学们大扫除，打扫操场的有36人，是打扫教室的人数的3倍，打扫院子的有27人。参加大扫除的一共有多少人？", Arrays.asList("70", "75", "77"), "75"));
        questionBeanSet.add(new TopicBean(" 小燕子孵出以后，大燕子在26天里给一只小燕子一共喂养910只害虫，平均每天喂多少只？", Arrays.asList("26", "30", "35"), "35"));
        return questionBeanSet;
    }
}
