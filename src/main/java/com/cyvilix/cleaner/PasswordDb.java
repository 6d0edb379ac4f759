/*
 * Lists stored entries. MyDBHandler returns all records as one string; Search splits it into
 * records on "[SuperDuperPassword]" and into fields on "[SuperDuperField]", builds Password
 * objects, and adds one row per record showing the decrypted title and description. Tapping a row
 * opens PasswordInfo with that record's id, and the button opens AddPassword. Submitting a search
 * query replaces the rows with searchHandler results, and when the search view leaves the window
 * the full list is reloaded.
 */
package com.cyvilix.cleaner;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyvilix.cleaner.Utilts.Utilts;

import java.util.ArrayList;
import java.util.List;

public class PasswordDb extends AppCompatActivity {
    MyDBHandler dbHandler;
    View noPasswordView;
    /**
     * Search appends each record it parses to this list.
     */
    private List<Password> passwords = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_db);
        noPasswordView = findViewById(R.id.no_password);
        dbHandler = new MyDBHandler(this,null,null,1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        final Intent intent = new Intent(this,AddPassword.class);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
            }
        });
        // The first load shows every record.
        String data = dbHandler.loadHandler();
        Search(data);
    }
    /**
     * Each record needs at least five fields in the order id, password, title, description, note,
     * and the id must parse as an int or parseInt throws. Search only adds rows, so callers clear
     * PasswordsHolder first.
     */
    void Search(String data){
        final Intent infoIntent = new Intent(PasswordDb.this,PasswordInfo.class);
        String[] results = Utilts.CustomSplit(data,"[SuperDuperPassword]");

        final LinearLayout PasswordsHolder = findViewById(R.id.PasswordsHolder);

        // The placeholder shows only when the split yields no records.
        if(results.length > 0){
            noPasswordView.setVisibility(View.GONE);
        }
        else{
            noPasswordView.setVisibility(View.VISIBLE);
        }
        for (String res : results) {
            String[] Fields = Utilts.CustomSplit(res,"[SuperDuperField]");
            // Fields 1 to 4 go to password, title, description and note, matching the
            // five-argument constructor.
            final Password password = new Password(Integer.parseInt(Fields[0]),Fields[1],Fields[2],Fields[3],Fields[4]);
            passwords.add(password);
            // Each thread only posts back to the UI thread, so all inflation happens there. Rows
            // appear in the order the posts arrive, which may differ from record order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PasswordDb.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                            // The parent supplies layout params; the row is attached later by
                            // addView.
                            View v = inflater.inflate(R.layout.password_template, PasswordsHolder, false);
                            final TextView Title = v.findViewById(R.id.PasswordTitle);
                            final TextView Desc = v.findViewById(R.id.PasswordDesc);

                            // The text is set only after the first layout, when the height is
                            // known. Height divided by line height gives the number of lines that
                            // fit (60 px at 20 px per line gives 3), and the rest is ellipsized.
                            // The listener removes itself, so this runs once.
                            Title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    int noOfLinesVisible = Title.getHeight() /
                                            Title.getLineHeight();
                                    Title.setText(Utilts.Decrypt(password.GetTitle()));
                                    Title.setMaxLines(noOfLinesVisible);
                                    Title.setEllipsize(TextUtils.TruncateAt.END);
                                }
                            });
                            Desc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Desc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    int noOfLinesVisible = Desc.getHeight() /
                                            Desc.getLineHeight();
                                    Desc.setText(Utilts.Decrypt(password.GetDesc()));
                                    Desc.setMaxLines(noOfLinesVisible);
                                    Desc.setEllipsize(TextUtils.TruncateAt.END);
                                }
                            });
                            PasswordsHolder.addView(v);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // infoIntent is shared by every row, so each tap overwrites
                                    // "id" with that row's value before starting.
                                    infoIntent.putExtra("id",password.GetID());
                                    startActivity(infoIntent);
                                }
                            });
                        }
                    });


                }
            }).start();


        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.password_menu, menu);
        MenuItem search = menu.findItem(R.id.search_icon);
        SearchView sv = (SearchView) search.getActionView();
        sv.setQueryHint(getString(R.string.search));
        // Leaving the window ends a search, so the rows are rebuilt from the full data.
        sv.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                String data = dbHandler.loadHandler();
                LinearLayout PasswordsHolder = findViewById(R.id.PasswordsHolder);
                PasswordsHolder.removeAllViews();
                Search(data);
            }
        });
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // searchHandler returns results in the same delimited format as loadHandler, so
                // Search can parse them the same way.
                String data = dbHandler.searchHandler(query);
                LinearLayout PasswordsHolder = findViewById(R.id.PasswordsHolder);
                PasswordsHolder.removeAllViews();
                Search(data);
                // Returning false lets SearchView carry out its default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
