/*
 * Shows one exam question from the QuestionBean passed in the arguments and records which options
 * the user picks. setListeners finds the views and initViews fills them: the numbered title, then
 * a video thumbnail or an illustration scaled to fit, then one option row built in code for each
 * item. When is_see_answer is 0, tapping a row toggles the items' checked flags, as single or
 * multiple choice by question type. When it is 1, the rows are static and the right answers and
 * explanation are shown. buildAnswerParams turns the checked flags into request parameters, and
 * taps on the image or video open a full-screen viewer or a player.
 */
package com.exam.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wj.activity.post.ImagePagerActivity;
import com.wj.activity.web.WebPlayerActivity;
import com.wj.bean.QuestionBean;
import com.wj.bean.QuestionItem;
import com.exam.fragment.base.BaseFragment;
import com.bramerel.util.BitmapUtil;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;
import res.R;
import display.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 题目详情fragment
 */
public class QuestionDetailFragment extends BaseFragment {

	/**
	 * Notified from onResume each time the fragment resumes.
	 */
	private OnResumeListener resumeListener;
	private TextView titleView;

	private ImageView imageView;

	private RelativeLayout videoContainer;
	private ImageView videoThumb;
	private ImageView videoCover;
	private LinearLayout answersLayout;
	private TextView answerText;
	private TextView explanationText;

	/**
	 * Question number shown before the title; index 3 gives "3、" followed by the title.
	 */
	private int index;
	private String examId;
	private String userExamId;
	private String questionId;
	private String title;
	/**
	 * Reused on every image tap, where it is cleared and refilled with the single thumb.
	 */
	private ArrayList<String> imageUrls = new ArrayList<>();
	private String thumb;
	/**
	 * Target size of the resized illustration; setupVideoView also sets imageHeight to the fixed
	 * 160dp video height.
	 */
	private int imageWidth;
	private int imageHeight;
	private Bundle arguments;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private QuestionBean questionBean;
	/**
	 * Option items of the question; their checked flags are the selection state that
	 * buildAnswerParams reads.
	 */
	private ArrayList<QuestionItem> items;
	private int questionType;// 题目类型 1单选 2多选，多选题可能有多项答案
	/**
	 * 0 lets the user pick options and 1 shows the answers and explanation; any other value gives
	 * rows that cannot be tapped and hides the answers.
	 */
	private int isSeeAnswer;
	private String videoUrl;
	/**
	 * Bounds for the illustration: the screen width less 30dp, and 250dp.
	 */
	private int maxWidth;
	private int maxHeight;
	private boolean isFinished;
	private String questionDetails;
	private boolean isMedal;

	@Override
	protected void loadContent() {
	}

	@Override
	public void initViews() {
		// Uses titleView, imageView and the other views found in setListeners, so setListeners has
		// to run before this method.
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageOptionsUtil.getDefaultOptions();
		// Works on a copy of the arguments, so the clear at the end does not touch the fragment's
		// own Bundle.
		arguments = getArguments() != null ? new Bundle(getArguments()) : null;
		if (arguments != null) {
			isSeeAnswer = arguments.getInt("is_see_answer");
			index = arguments.getInt("index");
			examId = arguments.getString("examId");
			userExamId = arguments.getString("userExamId");
			questionBean = (QuestionBean) arguments.getSerializable("QUESTION_BEAN");
			questionDetails = arguments.getString("questionDetailsExam");
			isMedal = arguments.getBoolean("isMedal");
			if (questionBean != null) {
				title = questionBean.getTitle();
				thumb = questionBean.getThumb();
				questionId = questionBean.getQuestionId();
				questionType = questionBean.getType();
				videoUrl = questionBean.getVideo_url();

				titleView.setText(index+"、"+title);

				// A video takes the place of the illustration: when there is a video URL, the
				// image view is hidden even if a thumb exists.
				if (!TextUtils.isEmpty(videoUrl)) {
					videoContainer.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					setupVideoView(videoThumb);
				} else {
					videoContainer.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(thumb)) {
						// Example limits on a 1080px-wide screen at density 3: maxWidth is 1080 -
						// 90 = 990 and maxHeight is 750.
						maxWidth = screenWidth - DensityUtil.dip2px(context, 30);
						maxHeight = DensityUtil.dip2px(context, 250);
						imageView.setVisibility(View.VISIBLE);
						imageLoader.displayImage(UrlUtil.getFullUrl(thumb), imageView, displayOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								int illustrationWidth = loadedImage.getWidth();
								int illustrationHeight = loadedImage.getHeight();

								// A wide image over maxWidth is scaled to maxWidth with its ratio
								// kept, then its height is capped: 2000x1000 becomes 990x495. When
								// the cap applies, as for 1000x900 (990x891 capped to 990x750),
								// the ratio is not kept.
								if (illustrationWidth > illustrationHeight && illustrationWidth > maxWidth){// 宽图
									imageWidth = maxWidth;
									imageHeight = (int)(imageWidth*((float)illustrationHeight/illustrationWidth));
									if (imageHeight > maxHeight){
										imageHeight = maxHeight;
									}
									Bitmap bitmap = BitmapUtil.resize(loadedImage,imageWidth,imageHeight);
									imageView.setImageBitmap(bitmap);
								}else if (illustrationWidth <= illustrationHeight && illustrationHeight > maxHeight){// 长图
									imageHeight = maxHeight;
									imageWidth = (int)(imageHeight*((float)illustrationWidth/illustrationHeight));
									Bitmap bitmap = BitmapUtil.resize(loadedImage,imageWidth,imageHeight);
									imageView.setImageBitmap(bitmap);
								}else {// 其他情况，不修改
									// Other images are not resized.
									super.onLoadingComplete(imageUri, view, loadedImage);
								}
							}
						});
					} else {
						imageView.setVisibility(View.GONE);
					}
				}
				// Collects the ids of the right options, separated by "、". A separator goes before
				// every right option but the first.
				StringBuffer answerBuffer = new StringBuffer();
				items = questionBean.getItems();
				if (items != null) {

					// Each item gets a horizontal row: a 24dp badge with the option id, drawn
					// filled when the item is checked, followed by the option text.
					for (int i = 0; i < items.size(); i++) {
						QuestionItem questionItem = items.get(i);
						LinearLayout linearLayout = new LinearLayout(context);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						linearLayout.setLayoutParams(layoutParams2);

						TextView textView1 = new TextView(context);
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 24), DensityUtil.dip2px(context, 24));
						layoutParams3.setMargins(DensityUtil.dip2px(context, 15),DensityUtil.dip2px(context, 10),DensityUtil.dip2px(context, 10),DensityUtil.dip2px(context, 10));
						textView1.setLayoutParams(layoutParams3);
						textView1.setGravity(Gravity.CENTER);
						textView1.setBackgroundResource(questionItem.getChecked() == 1 ? R.drawable.option_selected_bg : R.drawable.option_normal_bg);
						textView1.setTextColor(questionItem.getChecked() == 1 ? Color.parseColor("#FFFFFF") : Color.parseColor("#323232"));
						// Right options feed the answer text, so right ids A and C give "A、C".
						if (questionItem.getIsRight() == 1) {
							if (answerBuffer.length() > 0) {
								answerBuffer.append("、");
							}
							answerBuffer.append(questionItem.getId());
						}
						textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
						textView1.setText(questionItem.getId());

						TextView textView2 = new TextView(context);
						LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams4.setMargins(0,DensityUtil.dip2px(context, 10),DensityUtil.dip2px(context, 10),DensityUtil.dip2px(context, 10));
						textView2.setLayoutParams(layoutParams4);
						textView2.setTextColor(Color.parseColor("#323232"));
						textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
						textView2.setText(questionItem.getTitle());

						linearLayout.addView(textView1);
						linearLayout.addView(textView2);
						// Captured for the click handler; row itemIndex in answersLayout belongs
						// to item itemIndex because rows are added in item order.
						final int itemIndex = i;
						if (isSeeAnswer == 0) {

							linearLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Multiple choice: the tapped option toggles on its own and
									// the other options keep their state.
									if (questionType > 1) {
										LinearLayout linearLayout1 = (LinearLayout) answersLayout.getChildAt(itemIndex);

										TextView textView3 = (TextView) linearLayout1.getChildAt(0);
										if (questionItem.getChecked() == 0) {
											textView3.setBackgroundResource(R.drawable.option_selected_bg);
											textView3.setTextColor(Color.parseColor("#FFFFFF"));
											questionItem.setChecked(1);
										} else {
											textView3.setBackgroundResource(R.drawable.option_normal_bg);
											textView3.setTextColor(Color.parseColor("#323232"));
											questionItem.setChecked(0);
										}
									} else {

										// Single choice: the tapped option toggles and every other
										// option is unchecked; tapping the checked option again
										// leaves none checked.
										for (int j = 0; j < items.size(); j++) {
											QuestionItem questionItem = items.get(j);
											LinearLayout linearLayout1 = (LinearLayout) answersLayout.getChildAt(j);

											TextView textView3 = (TextView) linearLayout1.getChildAt(0);
											if (itemIndex == j) {
												textView3.setBackgroundResource(questionItem.getChecked() == 1 ? R.drawable.option_normal_bg : R.drawable.option_selected_bg);
												textView3.setTextColor(questionItem.getChecked() == 1 ? Color.parseColor("#323232") : Color.parseColor("#FFFFFF"));
												questionItem.setChecked(questionItem.getChecked() == 1 ? 0 : 1);
											} else {
												textView3.setBackgroundResource(R.drawable.option_normal_bg);
												textView3.setTextColor(Color.parseColor("#323232"));
												questionItem.setChecked(0);
											}
										}
									}
								}
							});
						}
						answersLayout.addView(linearLayout);
					}
				}

				// The answer line is set only when at least one option is marked right; the
				// explanation text comes from the bean's backup field.
				if (isSeeAnswer == 1) {
					answerText.setVisibility(View.VISIBLE);
					explanationText.setVisibility(View.VISIBLE);
					if (answerBuffer.length() > 0) {
						XLog.d("字符长度: "+answerBuffer.length());
						// When the joined text is one or two characters long, any separator is
						// removed; longer text is shown as joined.
						String answer = answerBuffer.length() != 1&&answerBuffer.length() != 2 ? answerBuffer.toString() : answerBuffer.toString().replace("、", "");
						answerText.setText("答案：" + answer);
					}
					explanationText.setText("试题详解：\n" + questionBean.getBackup());
				} else {
					answerText.setVisibility(View.GONE);
					explanationText.setVisibility(View.GONE);
				}
			}
			// This clears only the copy taken above, so the fragment's own arguments stay intact
			// for a rebuilt view.
			arguments.clear();
		}

	}

	@Override
	public void initData() {
		imageView.setOnClickListener(this);
		videoContainer.setOnClickListener(this);
	}

	/**
	 * 构建请求参数
	 *
	 * @return 含有已选答案的参数，没有选择答案时为null
	 */
	public LinkedHashMap<String, String> buildAnswerParams() {
		// Insertion order is kept, so userExamId and questionId come before the answers.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();

		params.put("userExamId", userExamId);
		params.put("questionId", questionId);
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				QuestionItem questionItem = items.get(i);
				if (questionItem.getChecked() == 1) {
					// Keys use the option's position, so gaps remain: checking options 0 and 2
					// gives answer[0] and answer[2], each holding that option's id.
					params.put("answer[" + i + "]", questionItem.getId());
				}
			}
		}

		XLog.d("containsKey answer： " + params.toString().contains("answer"));
		// The map's text is searched for "answer" to tell whether an option key was added; if none
		// was, null is returned, so callers must handle null.
		return params.toString().contains("answer") ? params : null;
	}

	/**
	 * 初始化播放控件
	 *
	 * @param v 显示视频封面的控件
	 */
	public void setupVideoView(ImageView v) {

		// INVISIBLE rather than GONE keeps the thumb's space in the video container when there is
		// no thumb.
		if (!TextUtils.isEmpty(thumb)) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.INVISIBLE);
		}
		// The thumb fills the full width at 160dp high, centred in the container.
		imageHeight = DensityUtil.dip2px(context, 160);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 160));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		v.setLayoutParams(lp);

		imageLoader.displayImage(UrlUtil.getFullUrl(thumb), v, displayOptions);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced by a copy in initViews.
		arguments = getArguments();
	}

	public void setResumeListener(OnResumeListener resumeListener) {
		this.resumeListener = resumeListener;
	}

	public void setTitle(String title) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		receiverEnabled = false;
		// The view is inflated without a parent, so the layout parameters of the layout root are
		// not applied.
		rootView = LayoutInflater.from(context).inflate(R.layout.fragment_question_detail, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// An image tap opens the pager with a one-item list that holds the thumb at index 0.
		if (id == R.id.question_image) {

			imageUrls.clear();
			imageUrls.add(thumb);
			Intent intent = new Intent(context, ImagePagerActivity.class);

			intent.putExtra("image_urls", imageUrls);
			intent.putExtra("image_index", 0);
			startActivity(intent);

		} else if (id == R.id.video_layout) {

			// A video tap opens the web player with the video URL, started for a result with
			// request code 1000.
			Intent intent1 = new Intent(context, WebPlayerActivity.class);
			intent1.putExtra("url", videoUrl);
			intent1.putExtra("fromWebProcess", true);
			startActivityForResult(intent1, 1000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is called after the superclass has resumed.
		if (resumeListener != null) {
			resumeListener.onResume2();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Callback for the host; onResume2 is called from every onResume.
	 */
	public static interface OnResumeListener {
		public void onResume2();
	}

	@Override
	public void setListeners() {
		initScreenMetrics();
		titleView = (TextView) rootView.findViewById(R.id.question_title);
		imageView = (ImageView) rootView.findViewById(R.id.question_image);
		answersLayout = (LinearLayout) rootView.findViewById(R.id.answer_layout);
		answerText = (TextView) rootView.findViewById(R.id.answer_text);
		explanationText = (TextView) rootView.findViewById(R.id.explanation_text);
		videoContainer = (RelativeLayout) rootView.findViewById(R.id.video_layout);
		videoThumb = (ImageView) rootView.findViewById(R.id.video_thumb);
		videoCover = (ImageView) rootView.findViewById(R.id.video_cover);
	}
}
