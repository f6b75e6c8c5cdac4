/*
 * Lets the user edit the text and sign of the card held by SingletonCardDetails, and pick a
 * suggested text from a list. setCardToEdit shows the loader and requests the card. The success
 * callback stores the card and fills both fields from it or from saved defaults, then fetches
 * random texts for its id into the list. Tapping a list row copies its text into the text field.
 * showCardPreview writes the fields back into the card, saves them as defaults and asks mCallbacks
 * to open the preview.
 */
package pl.talderio.cards.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import pl.talderio.cards.core.R;
import pl.talderio.cards.core.interfaces.ICardDetailsResponse;
import pl.talderio.cards.core.managers.PrefsManager;
import pl.talderio.cards.core.managers.RandomTextManager;
import pl.talderio.cards.core.managers.SingletonCardDetails;
import pl.talderio.cards.core.models.CardItem;
import pl.talderio.cards.core.models.reponses.RandomTextResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentCardEditor extends BaseCardProcess
        implements ICardDetailsResponse, AdapterView.OnItemClickListener {

    ListView mListViewRandomTexts;

    @Bind(R.id.viewLoader)
    View mViewLoader;

    @Bind(R.id.etbxCardText)
    EditText mEtbxCardText;

    @Bind(R.id.etbxSign)
    EditText mEtbxCardSign;

    /**
     * The card being edited; it is null until onCardDetailsResponseSuccess, and loadRandomTexts
     * reads its Id, so a card must be set first.
     */
    private CardItem mCurrentCard;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_content_editor, container, false);
        mListViewRandomTexts=(ListView) v.findViewById(R.id.listView);

        // The header and footer are added before any adapter is set, and later setAdapter calls
        // keep them around the rows, so list position 0 is the header and the first random text
        // sits at position 1.
        mListViewRandomTexts.addHeaderView(inflater.inflate(R.layout.header_editor, null, false));
        mListViewRandomTexts.addFooterView(inflater.inflate(R.layout.footer_editor, null, false));

        mListViewRandomTexts.setOnItemClickListener(this);
        // Binding runs after the header and footer are added, so ids inside them can be found too,
        // because a ListView also searches its header and footer views on lookup.
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * The cardId argument is unused; the card always comes from SingletonCardDetails, and the
     * loader stays visible until one of the response callbacks runs.
     */
    public void setCardToEdit(int cardId) {
        mViewLoader.setVisibility(View.VISIBLE);
        SingletonCardDetails.getInstance().getCard(this);
    }

    @Override
    public void onCardDetailsResponseSuccess(CardItem item) {
        mViewLoader.setVisibility(View.GONE);
        this.mCurrentCard = item;
        reloadCardView();
        loadRandomTexts();
    }

    /**
     * Sets an empty adapter, so texts from an earlier answer disappear when the latest request
     * fails or returns none.
     */
    private void emptyList() {
        List<RandomTextResponse.RandomText> itemList = new ArrayList<>();
        ListAdapter listAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.row_random_text, R.id.tvText, itemList);
        mListViewRandomTexts.setAdapter(listAdapter);
    }

    @Override
    public void onCardDetailsResponseError() {
        mViewLoader.setVisibility(View.GONE);
    }

    private void reloadCardView() {
        // Leaves the fields untouched when the card has no details. Otherwise an empty Text or
        // Sign is replaced by the default from PrefsManager; for example, an empty Sign shows the
        // sign saved by the last showCardPreview.
        if (mCurrentCard == null || !mCurrentCard.hasDetails)
            return;

        if (TextUtils.isEmpty(mCurrentCard.Text))
            mEtbxCardText.setText(PrefsManager.getDefaultCardText());
        else
            mEtbxCardText.setText(mCurrentCard.Text);

        if (TextUtils.isEmpty(mCurrentCard.Sign))
            mEtbxCardSign.setText(PrefsManager.getDefaultCardSign());
        else
            mEtbxCardSign.setText(mCurrentCard.Sign);
    }

    /**
     * reload randomTexts
     */
    @OnClick(R.id.btnLoadRandom)
    void loadRandomTexts() {
        RandomTextManager rtm = new RandomTextManager();
        rtm.getNewRandomTexts(mCurrentCard.Id, new Callback<RandomTextResponse>() {
            @Override
            public void success(RandomTextResponse randomTextResponse, Response response) {
                // An answer that comes after the fragment has left its activity is dropped.
                if (getActivity() == null)
                    return;
                if (randomTextResponse != null && randomTextResponse.Items != null
                        && randomTextResponse.Items.size() > 0) {
                    ListAdapter listAdapter = new ArrayAdapter<>(getActivity(),
                            R.layout.row_random_text, R.id.tvText, randomTextResponse.Items);
                    mListViewRandomTexts.setAdapter(listAdapter);

                    // Only an empty text field gets the first suggestion, so text already typed or
                    // loaded from the card is kept.
                    if (mEtbxCardText.getText().length()==0)
                        mEtbxCardText.setText(randomTextResponse.Items.get(0).Content);
                } else {
                    emptyList();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null)
                    emptyList();
            }
        });
    }

    @OnClick(R.id.btnChangeCard)
    public void changeCard() {
        mCallbacks.goToCardList();
    }

    @OnClick(R.id.btnShowPreview)
    public void showCardPreview() {
        if (mCurrentCard!=null) {
            mCurrentCard.Text = mEtbxCardText.getText().toString();
            mCurrentCard.Sign = mEtbxCardSign.getText().toString();

            // Saving both as defaults makes reloadCardView fill them into the next card whose Text
            // or Sign is empty.
            PrefsManager.updateDefaultCardText(mCurrentCard.Text);
            PrefsManager.updateDefaultCardSign(mCurrentCard.Sign);
            mCallbacks.goToCardPreview(mCurrentCard.Id);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // getItemAtPosition is used instead of indexing the response list because the position
        // counts the header row: with one header, i = 1 is the first random text.
        RandomTextResponse.RandomText item = (RandomTextResponse.RandomText)adapterView.getItemAtPosition(i);
        mEtbxCardText.setText(item.Content);
        mListViewRandomTexts.smoothScrollToPosition(0);
    }

    @Override
    protected void recycleImages() {}
}
