/*
 * Shows a step card: the step total, a distance and a fat-burn figure derived from it, and an
 * optional red-packet line. showStepInfo stores the latest values in fields, and the click handler
 * and the enter listener read those fields later. Tapping the red packet once the goal is met
 * opens a web page with the stored link and title, and analytics events are posted to
 * CardThreadPool off the click and enter callbacks.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.model.CardModel;

import java.text.DecimalFormat;
import java.util.HashMap;

public class HealthyHolder extends BaseCardHolder2 {
    private TextView stepsText;
    private TextView mileageText;
    private TextView fatburnText;

    private TextView stepSignText;
    private TextView mileageSignText;
    private TextView fatburnSignText;

    private TextView redPacketText;

    private int steps = 0;
    /**
     * Stays at -1 until showStepInfo runs, and the click handler checks for -1 explicitly. Any
     * value of 0 or below hides the red-packet line.
     */
    private int rpSteps = -1;
    /**
     * Created on the first showStepInfo call and registered with the CardModel singleton, so later
     * calls reuse it instead of adding more listeners.
     */
    private CardModel.HostListener enterListener;
    private int operateId = -1;
    private String link = "";
    private String title = "";

    public HealthyHolder(View root, Object item) {
        super(root, item);
        bindViews(root, item);
    }

    private void bindViews(View root, Object item) {
        stepsText = (TextView) root.findViewById(R.id.stepsTv);
        mileageText = (TextView) root.findViewById(R.id.mileageTv);
        fatburnText = (TextView) root.findViewById(R.id.fatburnTv);

        stepSignText = (TextView) root.findViewById(R.id.stepSignTv);
        mileageSignText = (TextView) root.findViewById(R.id.mileageSignTv);
        fatburnSignText = (TextView) root.findViewById(R.id.fatburnSignTv);

        redPacketText = (TextView) root.findViewById(R.id.redPacketTv);
        redPacketText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only once data has arrived and the goal is reached. For example, rpSteps
                // 5000 with steps 4000 does nothing, while steps of 5000 or more opens the page.
                if (rpSteps <= steps && rpSteps != -1) {
                    // The intent is resolved by its action string but pinned to the host app's own
                    // package, so only an activity there can receive it. The url and title are the
                    // values stored by the last showStepInfo call.
                    Intent intent = new Intent("com.dalrira.cardmanager2.WebViewActivity");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", link);
                    bundle.putString("title", title);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setPackage(HostUtils.getAppContext().getPackageName());
                    HostUtils.startIntentSafely(v.getContext(), intent);
                    // Reporting runs on CardThreadPool. operateId is read when the task runs, not
                    // at the moment of the tap.
                    CardThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("Operate_id", operateId);
                            Analytics.onEvent(HostUtils.getAppContext(), "RedPacketClick", map);
                        }
                    });
                }
            }
        });
    }

    @Override
    public View getRootView() {
        return super.getRootView();
    }

    @Override
    public boolean bindData(Object data) {
        return super.bindData(data);
    }


    /**
     * Inflates res into the parent's container and registers the holder with the parent. When
     * inflation gives no view it returns null and registers nothing, so callers must null-check.
     */
    public static HealthyHolder create(LayoutInflater inflater, int res, CardContainer2 parent, Object item) {
        Logger3.d("HealthyHolder", "create HealthyHolder");
        View root = inflate(inflater, res, parent.container);
        if (root != null) {
            HealthyHolder holder = new HealthyHolder(root, item);
            parent.addHolder(holder);
            return holder;
        }

        return null;
    }

    /**
     * 更新步数信息至UI上
     *
     * @param steps     步数
     * @param rpSteps   红包步数
     * @param operateId 数据中的红包id
     * @param link      超链接地址
     */
    public void showStepInfo(int steps, int rpSteps, int operateId, String link, String title) {
        Logger3.d("HealthyHolder", "showStepInfo steps = " + steps + ", rpSteps = "
                + rpSteps + ", OperateId = " + operateId + ", link = " + link);
        this.steps = steps;
        this.rpSteps = rpSteps;
        this.operateId = operateId;
        this.link = link;
        this.title = title;

        stepSignText.setText(R.string.step_num);
        mileageSignText.setText(R.string.mileage);
        fatburnSignText.setText(R.string.fatburn);

        stepsText.setText(formatSteps(steps));
        // Assumes 0.68 m per step: 10000 steps give 6800, which formatDistance shows as "6.8" with
        // the km unit.
        mileageText.setText(formatDistance(0.68 * steps, mileageText));
        // Worked example: 10000 steps × 0.7 = 7000, and estimateFatburn turns that into 7 × 70 ×
        // 0.8214 ≈ 402.486. Since that is below 1000, formatFatburn shows "402.5" with the cal
        // unit.
        fatburnText.setText(formatFatburn(estimateFatburn(steps * getFatburnRatio()), fatburnText));
        if (this.rpSteps > 0) {
            stepsText.setTextColor(stepsText.getContext().getColor(R.color.step));
        } else {
            stepsText.setTextColor(stepsText.getContext().getColor(R.color.black));
        }

        // updateRedPacket sets the visibility that the enter listener later checks before logging
        // a red-packet show event.
        updateRedPacket();
        registerEnterListener();
    }

    /**
     * Has three states. rpSteps ≤ 0 hides the line. An unmet goal shows a disabled countdown tip
     * with no icon. A met goal shows an enabled line with the red-packet icon on the left.
     */
    private void updateRedPacket() {
        Resources res = redPacketText.getResources();
        if (rpSteps > 0) {
            redPacketText.setVisibility(View.VISIBLE);
            if (rpSteps > steps) {
                // The tip resource is a format string that takes the remaining steps as text;
                // rpSteps 5000 and steps 3200 insert "1800".
                String tips = String.format(res.getString(R.string.step_red_packet_tip),
                        String.valueOf(rpSteps - steps));
                SpannableString spannableString = new SpannableString(tips);
                // The color span starts at the first occurrence of the remaining-step number in
                // the tip and ends one character after its digits.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7404")),
                        tips.indexOf(String.valueOf(rpSteps - steps)),
                        tips.indexOf(String.valueOf(rpSteps - steps)) + String.valueOf(rpSteps - steps).length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                redPacketText.setText(spannableString);
                redPacketText.setEnabled(false);
                redPacketText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                redPacketText.setEnabled(true);
                redPacketText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.step_red_packet, 0, 0, 0);
                redPacketText.setCompoundDrawablePadding(10);
                redPacketText.setText(redPacketText.getResources().getString(R.string.step_get_red_packet_tip));
            }
        } else {
            redPacketText.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and registers the listener only once per holder, so repeated showStepInfo calls do
     * not register duplicate listeners.
     */
    private void registerEnterListener() {
        Logger3.d("HealthyHolder", "mEnterEventListener = " + enterListener);
        if (enterListener == null) {
            enterListener = new CardModel.HostListener() {
                @Override
                public void onEnter() {
                    try {
                        Logger3.d("HealthyHolder", "---report show---");
                        CardThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String, Object> map = new HashMap<>();
                                Analytics.onEvent(HostUtils.getAppContext(), "HealthyShow", map);
                            }
                        });

                        // The red-packet event is sent only while the line is visible, which means
                        // rpSteps was above 0 at the last update. Status 0 means the goal is unmet
                        // and 1 means reached; the status is computed when the task runs.
                        if (redPacketText.getVisibility() == View.VISIBLE) {
                            CardThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("Operate_id", operateId);
                                    if (rpSteps > steps) {
                                        map.put("red_packet_status", 0);
                                    } else {
                                        map.put("red_packet_status", 1);
                                    }
                                    Analytics.onEvent(HostUtils.getAppContext(), "RedPacketShow", map);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLeave() {

                }
            };
            CardModel.getInstance().addListener(enterListener);
        }
    }

    /**
     * 获取格式化后的步数文本
     *
     * @param steps 步数
     * @return SpannableString对象
     */
    public SpannableString formatSteps(int steps) {
        SpannableString ss;
        // The leading number is enlarged 1.8×. For 12345 the span covers the five digits of "12345
        // " plus the unit. Zero or negative counts always print "0" and enlarge that one digit.
        int spanIndex = 1;
        if (steps > 0) {
            spanIndex = String.valueOf(steps).length();
            ss = new SpannableString(steps + " " + stepsText.getContext().getString(R.string.step));
        } else {
            ss = new SpannableString("0 " + stepsText.getContext().getString(R.string.step));
        }
        ss.setSpan(new RelativeSizeSpan(1.8f), 0, spanIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 获取格式化后的距离文本
     *
     * @param distance 距离
     * @return SpannableString对象
     */
    public SpannableString formatDistance(double distance, TextView textView) {
        SpannableString ss;
        int spanIndex;
        // Below 1000 the value is truncated to whole metres, so 679.9 gives "679". From 1000
        // upward it is divided by 1000 and printed with at most one decimal, so exactly 1000 gives
        // "1" with no ".0".
        if (distance >= 1000) {
            DecimalFormat df = new DecimalFormat("#.#");
            String s = df.format(distance / 1000);
            spanIndex = s.length();
            ss = new SpannableString(s + " " + textView.getContext().getString(R.string.km));
        } else {
            String s = String.valueOf((int) distance);
            spanIndex = s.length();
            ss = new SpannableString(s + " " + textView.getContext().getString(R.string.m));
        }
        ss.setSpan(new RelativeSizeSpan(1.8f), 0, spanIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 获取格式化后的燃脂量文本
     *
     * @param fatburn 燃脂量
     * @return SpannableString对象
     */
    public SpannableString formatFatburn(double fatburn, TextView fatburnText) {
        Logger3.d("HealthyHolder", "handleFatburn fatburn = " + fatburn);
        DecimalFormat df = new DecimalFormat("#.#");
        SpannableString ss;
        int spanIndex;
        // Both branches use "#.#", so small values keep one decimal, e.g. 402.486 gives "402.5",
        // and 1500 gives "1.5" with the kcal unit.
        if (fatburn >= 1000.0) {
            String s = df.format(fatburn / 1000);
            spanIndex = s.length();
            ss = new SpannableString(s + " " + fatburnText.getContext().getString(R.string.kcal));
        } else {
            String s = df.format(fatburn);
            spanIndex = s.length();
            ss = new SpannableString(s + " " + fatburnText.getContext().getString(R.string.cal));
        }
        ss.setSpan(new RelativeSizeSpan(1.8f), 0, spanIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 估算燃脂量（大卡）
     *
     * @param steps  读取到的步数
     * @return 估算的燃脂量，单位：大卡
     */
    public static double estimateFatburn(float steps) {
        // Uses a fixed weight of 70, so the result is steps / 1000 × 70 × 0.8214, about 57.5 per
        // 1000 steps. Negative input is clamped to 0.
        double weight = 70;
        double tmp = steps / 1000d * weight * 0.8214;

        if (tmp < 0) {
            tmp = 0;
        }
        return tmp;
    }

    /**
     * 获取燃脂率
     *
     * @return 返回燃脂率
     */
    public static float getFatburnRatio() {
        return 0.7f;
    }

}
