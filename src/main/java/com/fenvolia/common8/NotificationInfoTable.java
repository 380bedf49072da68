/*
 * Builds a custom notification that shows a table of text and image cells in collapsed and
 * expanded RemoteViews. Callers either fill a TableInfo directly or pass a flat text array, which
 * getForTable splits into rows of a given column count before trimming the oldest rows beyond
 * maxRows. Rendering puts the header texts and background on both views and loads the icon. When
 * no widths are fixed it measures them, then builds one row layout per TableRow and one cell
 * layout per TableCell. Click PendingIntents come from each cell's own intent or from the table
 * callback.
 */
package com.fenvolia.common8;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenvolia.common.App;
import com.fenvolia.common.CollectionUtil;
import com.fenvolia.common.DisplayUtil;
import com.fenvolia.common.FileUtil;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.callbacks.PendingIntentCallback;
import com.fenvolia.common.callbacks.ResultRegistry;
import com.fenvolia.common.web.ImageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class NotificationInfoTable extends NotificationInfo {
    /**
     * One table cell whose text is shown either as text or, when it is a URL whose image loads, as
     * a bitmap. width is filled in by auto-sizing with a measured pixel width.
     */
    public static class TableCell {

        private Integer defaultWidth = null;
        private Integer width = null;
        private Integer imageSize = null;
        private String text;

        public Intent getIntent() {
            return intent;
        }

        public NotificationInfoActionType getActionType() {
            return actionType;
        }

        private Intent intent;
        private String tag;

        public Integer getWidth() {
            return width;
        }

        private NotificationInfoActionType actionType;

        public TableCell setWidth(Integer width) {
            this.width = width;
            return this;
        }

        private Bitmap bitmap;
        private Boolean isImageText;

        /**
         * The image-or-text decision is made lazily by loading at natural size. A URL whose image
         * fails to load falls back to text, so a true result implies a non-null bitmap.
         */
        private boolean isImage() {
            if (isImageText == null)
                getImageBitmap(null);
            return isImageText;
        }

        /**
         * Reloads when no bitmap is cached or the requested width is not the one last loaded, so
         * alternating widths reload each time. Height is unbounded (Integer.MAX_VALUE), leaving
         * width as the only limit. For non-URL text the bitmap stays null, so every call re-checks
         * the URL.
         */
        public Bitmap getImageBitmap(Integer width) {
            if (bitmap == null || imageSize != width || imageSize != null && !imageSize.equals(width)) {
                isImageText = FileUtil.isUrl(getText());
                if (isImageText) {
                    imageSize = width;
                    bitmap = ImageManager.getImage(App.getInstance(), text, width, Integer.MAX_VALUE);
                    if (bitmap == null) {
                        isImageText = false;
                    }
                }
            }
            return bitmap;
        }

        public String getText() {
            return text;
        }

        public TableCell setText(String text) {
            this.text = text;
            return this;
        }

        public TableCell setTag(String tag) {
            this.tag = tag;
            return this;
        }
    }

    /**
     * Ordered cells of one row. visibleInCollapsed, false by default, decides whether the row's
     * non-empty cells are also copied into the collapsed view.
     */
    public static class TableRow {

        private ArrayList<TableCell> cells;
        private boolean visibleInCollapsed;

        /**
         * Creates the list on first access, so a row with no cells still iterates as empty.
         */
        public ArrayList<TableCell> getCells() {
            if (cells == null)
                cells = new ArrayList<>();
            return cells;
        }

        public void addCell(TableCell cell) {
            getCells().add(cell);
        }

        public boolean isVisibleInCollapsed() {
            return visibleInCollapsed;
        }
    }

    /**
     * Table settings and rows. Color and text-size values are kept as text and parsed again on
     * every read through the Util parsers.
     */
    public static class TableInfo {

        /**
         * Fallback width, passed to the cell views' width setters as pixels.
         */
        public static final Integer DEFAULT_COLUMN_WIDTH = 25;
        public static final Integer NULL_VALUE = null;

        private String notificationId;
        private String title;
        private String subText;
        private String extraText;
        private ArrayList<TableRow> rows;

        private String iconUrl;
        private Bitmap largeIcon;
        private String actionKey;
        private PendingIntentCallback<String, Boolean, PendingIntent> actionCallback;
        private Alignment[] alignments;
        private Integer[] columnWidths;
        private Integer[] fixedColumnWidths;
        private String backgroundColorText;
        private String textColorText;
        private Integer imageSizeValue;
        private String textSizeText;
        private Integer maxRows;
        private String backgroundText;

        public String getBackgroundText() {
            return backgroundText;
        }

        public String getActionKey() {
            return actionKey;
        }

        /**
         * A null maxRows means no limit on kept rows.
         */
        public Integer getMaxRows() {
            if (maxRows == null) {
                return Integer.MAX_VALUE;
            }
            return maxRows;
        }

        public PendingIntentCallback<String, Boolean, PendingIntent> getActionCallback() {
            return actionCallback;
        }

        public String getBackgroundColorText() {
            return backgroundColorText;
        }

        public Integer getBackgroundColor() {
            return Util.parseColor(getBackgroundColorText());
        }

        public String getTextColorText() {
            return textColorText;
        }

        public Integer getTextColor() {
            return Util.parseColor(getTextColorText());
        }

        /**
         * Never returns null or empty. The one-element default covers the first column, and later
         * columns reuse the last width the render loop saw.
         */
        public Integer[] getColumnWidths() {
            if (columnWidths == null || columnWidths.length == 0)
                return new Integer[]{DEFAULT_COLUMN_WIDTH};
            return columnWidths;
        }

        /**
         * Returns null rather than an empty array; getForTable treats null as the signal to
         * measure widths automatically.
         */
        public Integer[] getFixedColumnWidths() {
            if (fixedColumnWidths == null || fixedColumnWidths.length == 0) {
                return null;
            }
            return fixedColumnWidths;
        }

        public ArrayList<TableRow> getRows() {
            if (rows == null) {
                rows = new ArrayList<>();
            }
            return rows;
        }

        public String getTitle() {
            return title;
        }

        public String getNotificationId() {
            return notificationId;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getSubText() {
            return subText;
        }

        /**
         * Unlike the width getters, this writes the Left default back into the field.
         */
        public Alignment[] getAlignments() {
            if (alignments == null || alignments.length == 0)
                alignments = new Alignment[]{Alignment.Left};
            return alignments;
        }

        public String getExtraText() {
            return extraText;
        }

        public Integer getImageSize() {
            return imageSizeValue;
        }

        public String getTextSizeText() {
            return textSizeText;
        }

        /**
         * Text size in sp. It is null when the text doesn't parse, which leaves the layout's own
         * size in place.
         */
        public Integer getTextSize() {
            return Util.parseInt(getTextSizeText(), (Integer) null);
        }

        public Bitmap getLargeIcon() {
            return largeIcon;
        }

        public TableInfo addRow(TableRow row) {
            getRows().add(row);
            return this;
        }
    }

    private NotificationInfoTable() {
        super(App.getInstance());
    }

    public static NotificationInfo getForTable(TableInfo table, int columns, String[] texts, String[] tags) {
        return getForTable(table, columns, texts, tags, null);
    }

    /**
     * Without overwrite, texts fill rows left to right and a new row starts every columns items:
     * with columns 2 and texts a,b,c the rows are [a,b] and [c]. With overwrite, item i is
     * appended to row i % columns, reusing existing rows: a and c go to row 0 and b to row 1. tags
     * may be shorter than texts, and missing tags stay null. columns must be positive, because
     * zero makes the modulo throw.
     */
    public static NotificationInfo getForTable(TableInfo table, int columns, String[] texts, String[] tags, Boolean overwrite) {
        if (overwrite == null)
            overwrite = false;
        TableRow row = null;
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            String tag = null;
            if (tags.length > i) {
                tag = tags[i];
            }
            int currentColumn = i % columns;
            if (!overwrite) {
                if (i % columns == 0) {
                    row = new TableRow();
                    table.addRow(row);
                }
            } else {
                if (currentColumn >= table.getRows().size()) {
                    row = new TableRow();
                    table.addRow(row);
                } else {
                    row = table.getRows().get(currentColumn);
                }
            }
            row.addCell(new TableCell().setText(text).setTag(tag));
        }
        // Removes rows from the front so the newest are kept; for example, maxRows 3 with 5 rows
        // removes the first two.
        while (table.getRows().size() > table.getMaxRows()) {
            table.getRows().remove(0);
        }
        return getForTable(table);
    }

    /**
     * Measures every cell and stores the widest value per column index on all cells of that
     * column. Text is measured with a default TextView paint after HTML is stripped, so the
     * table's text size is not considered. Images use the width of the bitmap loaded at natural
     * size.
     */
    private static void findAutoSizes(TableInfo table) {
        TextView textView = new TextView(App.getInstance());
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();

        HashMap<Integer, Integer> columnsWithMaxLength = new HashMap<Integer, Integer>();
        for (TableRow row : table.getRows()) {
            int i = 0;
            for (TableCell cell : row.getCells()) {
                int width;
                if (cell.isImage()) {
                    Bitmap cellBitmap = cell.getImageBitmap(null);
                    width = cellBitmap.getWidth();
                } else {
                    String cellText = html(false, cell.getText()).toString();
                    textPaint.getTextBounds(cellText, 0, cellText.length(), bounds);
                    width = bounds.width();
                }
                Integer widthColumn = columnsWithMaxLength.get(i);
                if (widthColumn == null || widthColumn < width)
                    widthColumn = width;
                columnsWithMaxLength.put(i, widthColumn);
                i++;
            }
        }

        // This second pass gives every cell in a column the column maximum. That includes the
        // first row, whose widths getForTable reads next.
        for (Integer column : columnsWithMaxLength.keySet()) {
            for (TableRow row : table.getRows()) {
                int i = 0;
                for (TableCell cell : row.getCells()) {
                    if (i == column) {
                        cell.setWidth(columnsWithMaxLength.get(column));
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Both views get the same header texts and background. The collapsed view additionally
     * receives the cells of rows marked visibleInCollapsed. When an id is set, cancel is called on
     * the built notification before it is returned.
     */
    @TargetApi(16)
    public static NotificationInfo getForTable(TableInfo table) {
        App appContext = App.getInstance();
        String packageName = appContext.getPackageName();
        RemoteViews notificationViewCollapsed = new RemoteViews(packageName, R.layout.notification_table);
        RemoteViews notificationViewExpanded = new RemoteViews(packageName, R.layout.notification_table_expanded);
        String title = table.getTitle();
        setTexts(notificationViewCollapsed, table);
        setTexts(notificationViewExpanded, table);
        setBackgroundColor(notificationViewCollapsed, table);
        setBackgroundColor(notificationViewExpanded, table);
        Integer tableTextColor = table.getTextColor();
        Integer tableTextSize = table.getTextSize();
        Integer tableImageSize = table.getImageSize();
        String tableIconUrl = table.getIconUrl();

        Bitmap tableLargeIcon = table.getLargeIcon();
        // The collapsed view asks for a 48dp icon. The expanded call reuses the bitmap the
        // collapsed call returned and loads at 32dp only when that call returned none.
        Integer largeIconSizePx = DisplayUtil.dpToPx(appContext, 48);
        Integer smallIconSizePx = DisplayUtil.dpToPx(appContext, 32);
        String tableActionKey = table.getActionKey();
        PendingIntentCallback<String, Boolean, PendingIntent> callback = table.getActionCallback();
        PendingIntent pendingNotificationIntent = null;
        // The whole-notification click intent comes from the callback, called with the action key
        // and false. Any exception leaves the icon without a click intent.
        if (Util.isNotEmpty(tableActionKey)) {
            try {
                pendingNotificationIntent = callback.call(tableActionKey, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bitmap icon = setIcon(appContext, notificationViewCollapsed, tableIconUrl, tableLargeIcon, largeIconSizePx, largeIconSizePx, pendingNotificationIntent);
        icon = setIcon(appContext, notificationViewExpanded, tableIconUrl, icon, smallIconSizePx, smallIconSizePx, pendingNotificationIntent);

        Integer[] columnWidths = table.getColumnWidths();
        Integer[] fixedColumnWidths = table.getFixedColumnWidths();
        // Without fixed widths, the measured widths of the first row's cells become the per-column
        // widths; with no cells there, the default column width.
        if (fixedColumnWidths == null) {
            findAutoSizes(table);
            ArrayList<TableRow> rows = table.getRows();
            if (rows.size() > 0) {
                fixedColumnWidths = CollectionUtil.mapCollection(rows.get(0).getCells(), new ResultRegistry<TableCell, Integer>() {
                    @Override
                    public Integer call(TableCell object) throws Exception {
                        return object.getWidth();
                    }
                }).toArray(new Integer[]{});
            }
            if (fixedColumnWidths == null || fixedColumnWidths.length == 0)
                fixedColumnWidths = new Integer[]{TableInfo.DEFAULT_COLUMN_WIDTH};
        }
        Alignment[] alignments = table.getAlignments();

        // These start values serve column 0. In the loop each array overrides them while it has an
        // entry for the column, and past its end the last value carries over: widths {40, 60} give
        // a fourth column 60.
        Integer defaultColumnWidth = columnWidths[0];
        Integer defaultFixedColumnWidth = fixedColumnWidths[0];
        Alignment defaultAlignment = alignments[0];

        for (TableRow row : table.getRows()) {
            RemoteViews rowViews = createRow(appContext);

            int i = 0;
            for (TableCell cell : row.getCells()) {
                // columnWidths is indexed by column and is the column's least width.
                if (columnWidths.length > i) {
                    defaultColumnWidth = columnWidths[i];
                }
                if (fixedColumnWidths.length > i) {
                    defaultFixedColumnWidth = fixedColumnWidths[i];
                }
                if (alignments.length > i) {
                    defaultAlignment = alignments[i];
                }
                String cellText = cell.getText();
                Bitmap imageBitmap = null;
                boolean isImage = cell.isImage();
                // Images are sized to the column width unless a table image size in dp is set.
                int imageSize = defaultFixedColumnWidth;
                if (isImage) {
                    if (tableImageSize != null)
                        imageSize = DisplayUtil.dpToPx(appContext, tableImageSize);
                    imageBitmap = cell.getImageBitmap(imageSize);
                }
                int elementToShowId = getElementToShowResId(cellText, defaultAlignment, isImage);

                PendingIntent pendingIntent = null;
                try {
                    Intent intent = cell.getIntent();
                    NotificationInfoActionType type = cell.getActionType();
                    // A cell's own intent plus action type take precedence. Otherwise the table
                    // callback gets the cell tag and true. A failure leaves the cell unclickable.
                    if (intent != null && type != null) {
                        pendingIntent = NotificationInfo.getActionPendingIntent(intent, type, null, false);
                    } else if (callback != null) {
                        pendingIntent = callback.call(cell.tag, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                RemoteViews cellViews = createCell(appContext, defaultColumnWidth, defaultFixedColumnWidth, defaultAlignment, elementToShowId, isImage, pendingIntent);

                if (!isImage) {
                    cellViews.setTextViewText(elementToShowId, html(false, cellText));
                    if (tableTextColor != null)
                        cellViews.setTextColor(elementToShowId, tableTextColor);
                    if (tableTextSize != null)
                        cellViews.setTextViewTextSize(elementToShowId, TypedValue.COMPLEX_UNIT_SP, tableTextSize);
                } else {
                    cellViews.setImageViewBitmap(elementToShowId, imageBitmap);
                    // When the image is narrower than the column, padding fills the gap. For a
                    // 100px column and a 60px image, top and bottom get 20px each. Center then
                    // adds 20px on each side, Right puts 40px on the left, and Left puts 40px on
                    // the right.
                    if (imageSize < defaultFixedColumnWidth && AndroidVersion.isAtLeast(16)) {
                        int paddingAll = (defaultFixedColumnWidth - imageSize) / 2;
                        int paddingLeft = 0;
                        int paddingRight = 0;
                        switch (defaultAlignment) {
                            case Center:
                                paddingLeft = paddingAll;
                                paddingRight = paddingAll;
                                break;
                            case Right:
                                paddingLeft = defaultFixedColumnWidth - imageSize;
                                break;
                            case Left:
                                paddingRight = defaultFixedColumnWidth - imageSize;
                                break;
                        }
                        cellViews.setViewPadding(elementToShowId, paddingLeft, paddingAll, paddingRight, paddingAll);
                    }
                }
                rowViews.addView(R.id.row_root, cellViews);
                // The same cell views go into the row and, for non-empty text in collapsed-visible
                // rows, directly into the collapsed root, so collapsed cells are not wrapped in a
                // row layout.
                if (Util.isNotEmpty(cellText) && row.isVisibleInCollapsed()) {
                    notificationViewCollapsed.addView(R.id.notification_table_root, cellViews);
                }
                i++;
            }
            notificationViewExpanded.addView(R.id.notification_table_root, rowViews);
        }

        // Each row's non-URL cell texts are joined with spaces, and rows are joined with spaces
        // too, so image cells are left out of the plain text.
        String text = Util.getCsvFromArrayList(table.getRows(), " ", new ResultRegistry<TableRow, String>() {
            @Override
            public String call(TableRow tableRow) throws Exception {
                Collection<TableCell> nonUrlCells = CollectionUtil.filterCollection(tableRow.getCells(), new ResultRegistry<TableCell, Boolean>() {
                    @Override
                    public Boolean call(TableCell cell) throws Exception {
                        return !FileUtil.isUrl(cell.getText());
                    }
                });
                return Util.join(nonUrlCells, " ", new ResultRegistry<TableCell, String>() {
                    @Override
                    public String call(TableCell cell) throws Exception {
                        return cell.getText();
                    }
                });
            }
        });
        String notificationId = table.getNotificationId();

        NotificationInfo notification = new NotificationInfo(appContext)
                .setId(notificationId)
                .setTitle(title)
                .setText(text)
                .setLargeIconBitmap(icon)
                .setCollapsedView(notificationViewCollapsed)
                .setExpandedView(notificationViewExpanded);
        if (Util.isNotEmpty(notificationId)) {
            notification.cancel();
        }
        return notification;
    }

    /**
     * Text cells use one of three text views chosen by alignment, and images always use the image
     * view. cellText is not consulted.
     */
    private static int getElementToShowResId(String cellText, Alignment alignment, boolean isImage) {
        int elementToShow = R.id.text_left;
        if (!isImage) {
            switch (alignment) {
                case Left:
                    elementToShow = R.id.text_left;
                    break;
                case Center:
                    elementToShow = R.id.text_center;
                    break;
                case Right:
                    elementToShow = R.id.text_right;
                    break;
            }
        } else {
            elementToShow = R.id.image;
        }
        return elementToShow;
    }

    /**
     * With no URL the image view is hidden, but the passed bitmap is still returned. With a URL,
     * the passed bitmap is shown, or one is loaded within maxWidth by maxHeight if none was
     * passed. The click intent is attached in either case.
     */
    private static Bitmap setIcon(App appContext, RemoteViews notificationView, String tableIconUrl, Bitmap tableLargeIcon, int maxWidth, int maxHeight, PendingIntent pendingNotificationIntent) {

        int notificationImageViewId = R.id.notificationImage;
        if (Util.isNullOrEmpty(tableIconUrl)) {
            notificationView.setViewVisibility(notificationImageViewId, View.GONE);
        } else {
            if (tableLargeIcon == null) {
                tableLargeIcon = ImageManager.getImage(appContext, tableIconUrl, maxWidth, maxHeight);
            }
            notificationView.setImageViewBitmap(notificationImageViewId, tableLargeIcon);
        }

        if (pendingNotificationIntent != null) {
            notificationView.setOnClickPendingIntent(notificationImageViewId, pendingNotificationIntent);
        }

        return tableLargeIcon;
    }

    /**
     * Only a parsed color changes the view; background text without a color leaves the view
     * unchanged.
     */
    private static void setBackgroundColor(RemoteViews notificationView, TableInfo table) {
        Integer backgroundColor = table.getBackgroundColor();
        String backgroundText = table.getBackgroundText();
        if (backgroundColor == null && Util.isNullOrEmpty(backgroundText)) {
            return;
        }

        if (backgroundColor != null) {
            notificationView.setInt(R.id.notification_root, "setBackgroundColor", backgroundColor);
        }
    }

    /**
     * The dot separator is shown only when the sub text is non-empty, because its emptiness check
     * uses the sub text. No size is passed, so text sizes stay as in the layout.
     */
    private static void setTexts(RemoteViews notificationView, TableInfo table) {
        Integer color = table.getTextColor();
        setText(notificationView, color, null, htmlDetect(table.getTitle()), R.id.textViewTitle);
        CharSequence subText = htmlDetect(table.getSubText());
        setText(notificationView, color, null, subText, R.id.textViewSubText);
        setText(notificationView, color, null, subText, R.id.textViewDot, " • ");
        setText(notificationView, color, null, htmlDetect(table.getExtraText()), R.id.extraText);
    }

    private static void setText(RemoteViews notificationView, Integer color, Integer size, CharSequence text, int id) {
        setText(notificationView, color, size, text, id, text);
    }

    @TargetApi(16)
    private static void setText(RemoteViews notificationView, Integer color, Integer size, CharSequence text, int id, CharSequence finalText) {
        if (Util.isEmpty(text)) {
            notificationView.setViewVisibility(id, View.GONE);
        } else {
            notificationView.setTextViewText(id, finalText);
            if (color != null)
                notificationView.setTextColor(id, color);
            if (size != null && AndroidVersion.isAtLeast(16))
                notificationView.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    private static RemoteViews createRow(Context appContext) {
        return new RemoteViews(appContext.getPackageName(), R.layout.notification_table_row);
    }

    /**
     * The clickable layout is chosen only when an intent is given. Text cells get an exact width by
     * setting min, max and fixed width alike, the column width but at least minWidth; image cells
     * only set gravity on the root.
     */
    private static RemoteViews createCell(Context appContext, int minWidth, int fixedColumnWidth, Alignment alignment, int elementToShowId, boolean isImage, PendingIntent pendingIntent) {
        RemoteViews cellViews = new RemoteViews(appContext.getPackageName(), pendingIntent != null ? R.layout.notification_table_cell_clickable : R.layout.notification_table_cell_not_clickable);
        cellViews.setViewVisibility(elementToShowId, View.VISIBLE);
        if (isImage) {
            // Image cells are aligned only by root gravity plus any padding the caller sets.
            cellViews.setInt(R.id.cell_root, "setGravity", alignment.getGravity());
        } else {
            int width = Math.max(minWidth, fixedColumnWidth);
            cellViews.setInt(elementToShowId, "setMaxWidth", width);
            cellViews.setInt(elementToShowId, "setWidth", width);
            cellViews.setInt(elementToShowId, "setMinWidth", width);
        }

        if (pendingIntent != null) {
            cellViews.setOnClickPendingIntent(R.id.cell_root, pendingIntent);
        }

        return cellViews;
    }
}
