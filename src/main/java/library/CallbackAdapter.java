/*
 * Adapts one target object to many callback interfaces: each callback casts target to the type it
 * expects, then forwards the call or updates the target's fields. An instance therefore works only
 * through the callbacks that match the target it was given. Besides the constructor, only
 * onStateChanged reads type, choosing between a tab strip, a sliding layout and a sliding menu.
 * openSubMenu and onItemHoverExit share the popup's handler and use the menu as the message token,
 * so a delayed hover action can be cancelled per menu. apply and transform convert between Mapper
 * and EntryTransformer.
 */
package library;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.d0_2;
import androidx.fragment.app.s0_2;
import androidx.lifecycle.r_2;
import androidx.lifecycle.z_2;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.common.base.Joiner;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import base.Mapper;
import base.SplitIterator;
import base.SplitStrategy;

import collect.EntryTransformer;
import collect.TransformedEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

import menu.CascadingPopup;
import menu.HoverRunnable;
import menu.MenuCallback;
import menu.MenuInfo;
import menu.MenuItemModel;
import menu.MenuModel;
import menu.SubMenuModel;

import widget.HoverListener;
import widget.Task;

import view.InsetsImpl;
import view.InsetsListener;
import view.ViewSupport;
import view.WindowInsetsInfo;

import pager.PageChangeListener;

import accessibility.ViewCommand;
import api.ConnectionFailedListener;
import api.ConnectionListener;
import client.FailureCallback;
import client.ResultCallback;
import client.ServiceClient;
import client.StateCallback;
import coordinator.ChildLayoutParams;
import functions.Operation;
import sliding.ScrollStateListener;
import sliding.SlidingContent;
import sliding.SlidingLayout;
import status.ConnectionStatus;
import tasks.CompletionListener;
import text.TextSplitter;

// One adapter class for many callback interfaces; "type" selects which wrapped target is used.
public final class CallbackAdapter implements z_2, InsetsListener, PageChangeListener, CompletionListener, SplitStrategy, ViewCommand, Mapper, EntryTransformer, ScrollStateListener, ResultCallback, StateCallback, FailureCallback, HoverListener, Operation, MenuCallback {
   public static volatile CallbackAdapter sInstance;
   public final int type;
   /**
    * Every callback casts this object and delegates to it; a target of the wrong type throws
    * ClassCastException when the call is made.
    */
   public Object target;

   /**
    * Picks a default target by type: 10 gets a latch with count one that release() counts down, 13
    * leaves it null, and any other type gets an empty HashSet.
    */
   public CallbackAdapter(int type) {
      this.type = type;
      switch (this.type) {
         case 10:
            this.target = new CountDownLatch(1);
            break;
         case 13:
            this.target = null;
            break;
         default:
            this.target = new HashSet();
      }
   }

   public CallbackAdapter(int type, Object target) {
      this.type = type;
      this.target = target;
   }

   /**
    * The flag is ignored, and target stays null until something assigns it.
    */
   public CallbackAdapter(int type, boolean flag) {
      this.type = type;
   }

   /**
    * Passes the status to the target as a connection failure.
    */
   @Override
   public void dispatch(ConnectionStatus status) {
      ((ConnectionFailedListener)this.target).onConnectionFailed(status);
   }

   @Override
   public Object apply(Object value) {
      // Wraps each entry with the target transformer; if either is null, requireNonNull throws
      // NullPointerException.
      Map.Entry entry = (Map.Entry)value;
      EntryTransformer transformer = (EntryTransformer)this.target;
      Objects.requireNonNull(transformer);
      Objects.requireNonNull(entry);
      return new TransformedEntry(entry, transformer);
   }

   @Override
   public void onStateChanged(int state) {
      switch (this.type) {
         case 7:
            // Forwards the state to the listener held in the strip's w field, if that field is
            // non-null.
            PageChangeListener listener = ((PagerSlidingTabStrip)this.target).w;
            if (listener != null) {
               listener.onStateChanged(state);
            }
            break;
         case 19:
            SlidingContent content = ((SlidingLayout)this.target).content;
            // States 0 and 2 re-enable the content's children, state 1 disables them, and any
            // other state leaves them as they are; e.g. state 3 returns before the enable call.
            if (content != null) {
               if (state != 0) {
                  if (state == 1) {
                     content.setChildrenEnabled(false);
                     return;
                  }

                  if (state != 2) {
                     return;
                  }
               }

               content.setChildrenEnabled(true);
            }
            break;
         default:
            // Only reads the menu's static state; no listener work is done here.
            SlidingMenu menu = (SlidingMenu)this.target;
            if (state == 0) {
               int value = SlidingMenu.v;
               menu.getClass();
            }

            if (state == 1) {
               int value = SlidingMenu.v;
               menu.getClass();
            }

            if (state == 2) {
               int value = SlidingMenu.v;
               menu.getClass();
            }
      }
   }

   @Override
   public void onCloseMenu(MenuModel menu, boolean closeAll) {
      // When a submenu closes, its parent's root menu is closed too, before the task's own
      // callback is told.
      if (menu instanceof SubMenuModel) {
         ((SubMenuModel)menu).parentMenu.getRootMenu().close(false);
      }

      Task task = (Task)this.target;
      MenuCallback callback = task.callback;
      if (callback != null) {
         callback.onCloseMenu(menu, closeAll);
      }
   }

   @Override
   public boolean onDismiss(View view) {
      SwipeDismissBehavior behavior = (SwipeDismissBehavior)this.target;
      boolean dismissed;
      // Only views that the behavior's r check accepts are dismissed; others return false and stay
      // in place.
      if (behavior.r(view)) {
         int offset;
         // Layout direction 1 is right-to-left.
         if (view.getLayoutDirection() == 1) {
            offset = 1;
         } else {
            offset = 0;
         }

         // The view slides left by its width when d is 0 in a right-to-left layout, or d is 1 in a
         // left-to-right one; otherwise it slides right, e.g. a 300-pixel view moves +300 for d 0
         // in left-to-right.
         if (behavior.d == 0 && offset != 0 || behavior.d == 1 && offset == 0) {
            offset = -view.getWidth();
         } else {
            offset = view.getWidth();
         }

         WeakHashMap viewMap = ViewSupport.viewMap;
         view.offsetLeftAndRight(offset);
         // Zero alpha hides the view after the shift.
         view.setAlpha(0.0F);
         dismissed = true;
      } else {
         dismissed = false;
      }

      return dismissed;
   }

   @Override
   public void onPageSelected(int page) {
      PagerSlidingTabStrip strip = (PagerSlidingTabStrip)this.target;
      // For page 0, PagerSlidingTabStrip.a is first called with the pager's current item and
      // offset 0, before the call is forwarded.
      if (page == 0) {
         PagerSlidingTabStrip.a(strip, strip.y.getCurrentItem(), 0);
      }

      PageChangeListener listener = strip.w;
      if (listener != null) {
         listener.onPageSelected(page);
      }
   }

   /**
    * Counts down the latch that constructor type 10 creates.
    */
   @Override
   public void release() {
      ((CountDownLatch)this.target).countDown();
   }

   @Override
   public void onResult(ConnectionStatus status) {
      ServiceClient client = (ServiceClient)this.target;
      // Error code 0 goes on to fetch the service with the client's request options; any other
      // code goes to the failure callback when one is registered.
      if (status.errorCode == 0) {
         client.fetchService(null, client.getRequestOptions());
      } else {
         FailureCallback callback = client.failureCallback;
         if (callback != null) {
            callback.dispatch(status);
         }
      }
   }

   /**
    * Reports the change to the target as a suspension with the same cause.
    */
   @Override
   public void onChanged(int cause) {
      ((ConnectionListener)this.target).onConnectionSuspended(cause);
   }

   /**
    * Reports completion to the target as a connection.
    */
   @Override
   public void onCompleted() {
      ((ConnectionListener)this.target).onConnected();
   }

   @Override
   public WindowInsetsInfo onApplyWindowInsets(View view, WindowInsetsInfo insets) {
      InsetsImpl impl = insets.impl;
      CoordinatorLayout layout = (CoordinatorLayout)this.target;
      // Identical insets skip all the work and are returned unchanged, so no layout pass is
      // requested.
      if (!Objects.equals(layout.G, insets)) {
         layout.G = insets;
         boolean hasTopInset;
         if (insets.getTopInset() > 0) {
            hasTopInset = true;
         } else {
            hasTopInset = false;
         }

         // H records whether a top inset exists; e.g. a top inset of 24 sets it true.
         layout.H = hasTopInset;
         boolean willNotDraw;
         // Drawing is skipped only when there is no top inset and no background to paint.
         if (!hasTopInset && layout.getBackground() == null) {
            willNotDraw = true;
         } else {
            willNotDraw = false;
         }

         layout.setWillNotDraw(willNotDraw);
         if (!impl.isConsumed()) {
            int childCount = layout.getChildCount();
            // Scans children until it meets one that fits system windows and has a behavior while
            // the insets are consumed.
            for (int i = 0; i < childCount; ++i) {
               View child = layout.getChildAt(i);
               WeakHashMap viewMap = ViewSupport.viewMap;
               if (child.getFitsSystemWindows() && ((ChildLayoutParams)child.getLayoutParams()).behavior != null && impl.isConsumed()) {
                  break;
               }
            }
         }

         // A new layout pass is requested whenever the insets changed.
         layout.requestLayout();
      }

      return insets;
   }

   @Override
   public boolean onSubMenuSelected(MenuModel menu) {
      Task task = (Task)this.target;
      // The task's own menu returns false; any other menu is cast to SubMenuModel, which throws
      // ClassCastException for other types.
      if (menu == task.menu) {
         return false;
      } else {
         ((SubMenuModel)menu).item.getClass();
         task.getClass();
         MenuCallback callback = task.callback;
         boolean handled;
         if (callback != null) {
            // Without a callback, the selection is reported as not handled.
            handled = callback.onSubMenuSelected(menu);
         } else {
            handled = false;
         }

         return handled;
      }
   }

   @Override
   public void openSubMenu(MenuModel menu, MenuItemModel item) {
      CascadingPopup popup = (CascadingPopup)this.target;
      // A null token removes every pending hover action, so only the newest submenu opening stays
      // scheduled.
      popup.handler.removeCallbacksAndMessages((Object)null);
      ArrayList infos = popup.shownMenus;
      int count = infos.size();

      int index = -1;
      // Finds the menu among the shown menus by identity; if it is absent, nothing is posted.
      for(int i = 0; i < count; ++i) {
         if (menu == ((MenuInfo)infos.get(i)).menu) {
            index = i;
            break;
         }
      }

      if (index != -1) {
         int nextIndex = index + 1;
         MenuInfo nextInfo;
         // Takes the entry after the menu, or null when the menu is the last one shown.
         if (nextIndex < infos.size()) {
            nextInfo = (MenuInfo)infos.get(nextIndex);
         } else {
            nextInfo = null;
         }

         Handler handler = popup.handler;
         // Runs 200 ms later with the menu as its token, so onItemHoverExit can cancel it.
         handler.postAtTime(new HoverRunnable(this, nextInfo, item, menu, 0), menu, SystemClock.uptimeMillis() + 200L);
      }

   }

   @Override
   public Object transform(Object key, Object value) {
      // The key is ignored; only the value goes through the target Mapper.
      return ((Mapper)this.target).apply(value);
   }

   @Override
   public void onItemHoverExit(MenuModel menu, MenuItem item) {
      CascadingPopup popup = (CascadingPopup)this.target;
      // Cancels only the actions tokened by this menu, such as the delayed ones openSubMenu posts.
      popup.handler.removeCallbacksAndMessages(menu);
   }

   @Override
   public Iterator splitIterator(TextSplitter splitter, CharSequence sequence) {
      // This adapter is passed along as the strategy for the new iterator.
      return new SplitIterator(this, splitter, sequence, 0);
   }

   @Override
   public void onPageScrolled(int position, int offsetPixels, float offset) {
      PagerSlidingTabStrip strip = (PagerSlidingTabStrip)this.target;
      // Stores position and fraction in A and B, then shifts by the tab's width times the
      // fraction; e.g. a 200-pixel tab at 0.25 gives 50.
      strip.A = position;
      strip.B = offset;
      PagerSlidingTabStrip.a(strip, position, (int)((float)strip.x.getChildAt(position).getWidth() * offset));
      // Redraws so the strip shows the stored scroll state.
      strip.invalidate();
      PageChangeListener listener = strip.w;
      if (listener != null) {
         listener.onPageScrolled(position, offsetPixels, offset);
      }

   }

   @Override
   public void q(Object value) {
      r_2 owner = (r_2)value;
      DialogFragment fragment = (DialogFragment)this.target;
      // Acts only when the value is non-null and the fragment's w0 flag is set.
      if (owner != null && fragment.w0) {
         View view = fragment.S();
         // A view that already has a parent is rejected with IllegalStateException; otherwise it
         // becomes A0's content view when A0 exists.
         if (view.getParent() == null) {
            if (fragment.A0 != null) {
               // The debug message is logged only when s0_2.L(3) returns true.
               if (s0_2.L(3)) {
                  StringBuilder message = new StringBuilder();
                  message.append("DialogFragment ");
                  message.append(this);
                  message.append(" setting the content view on ");
                  message.append(fragment.A0);
                  Log.d("FragmentManager", message.toString());
               }

               fragment.A0.setContentView(view);
            }
         } else {
            throw new IllegalStateException("DialogFragment can not be attached to a container view");
         }
      }

   }

   public void appendEntries(StringBuilder builder, Iterator iterator) throws IOException {
      Joiner joiner = (Joiner)this.target;
      // Writes key=value pairs with joiner.a between them, passing keys and values through
      // Joiner.b; e.g. two entries give key=value, then joiner.a, then key=value, and an empty
      // iterator appends nothing.
      if (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         builder.append(Joiner.b(entry.getKey()));
         builder.append((CharSequence)"=");
         builder.append(Joiner.b(entry.getValue()));

         while(iterator.hasNext()) {
            builder.append((CharSequence)joiner.a);
            entry = (Map.Entry)iterator.next();
            builder.append(Joiner.b(entry.getKey()));
            builder.append((CharSequence)"=");
            builder.append(Joiner.b(entry.getValue()));
         }
      }

   }

   /**
    * Calls R on the target's w field.
    */
   public void executePendingTransactions() {
      ((d0_2)this.target).w.R();
   }
}
