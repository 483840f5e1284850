/*
 * Runs one scripted game event. The script's numbered command lines are built into a tree of
 * command groups, and a start trigger (an area, touching a sprite, a text condition, or none) is
 * tested while the event is idle. Each call to run either tests that trigger or advances the tree:
 * step groups run one element at a time, and sync groups start all their elements together.
 * Commands that take time pass their tree path to another object through sender and stay in the go
 * state until setEnd is called with that path; all other commands end at once. Conditions and
 * assignments go through a small recursive expression reader over script variables and engine
 * values.
 */
import java.util.Vector;

/**
 * The command tree and trigger state belong to each instance. The map-change target, waitTime, and
 * the flags and buffer used by the expression helpers are static and shared by every event.
 */
public class Event {
  //------------------------------------------------------------------------------
  static final String COMMAND_IF = "if";
  /**
   * else is not paired with anything. getElseIndex looks for it only among the direct elements of
   * an if group, and reaching it while the true branch runs jumps to endIf.
   */
  static final String COMMAND_ELSE = "else";
  static final String COMMAND_ENDIF = "endIf";
  /**
   * sync/endSync and loop/endLoop, like if/endIf and the braces, each become one nested group. The
   * opening line is the group's first element and the closing line its last.
   */
  static final String COMMAND_SYNC = "sync";
  static final String COMMAND_ENDSYNC = "endSync";
  static final String COMMAND_LOOP = "loop";
  static final String COMMAND_ENDLOOP = "endLoop";
  
  /**
   * States kept as strings in the tree. ready means not started yet, go marks a leaf that
   * parseOrder has started but not ended, and end is set by getOrderEnd.
   */
  final static String ORDER_STATUS_READY = "ready";
  final static String ORDER_STATUS_GO = "go";
  final static String ORDER_STATUS_END = "end";
  
  //------------------------------------------------------------------------------
  //同步、逐条执行标识
  final static int BLOCK_SYNC = 0;
  /**
   * Stored as strings at index 0 of each group and read back with sToi. Step groups run only the
   * element at their pointer; sync groups run every body element on every pass.
   */
  final static int BLOCK_STEP = 1;
  
  //------------------------------------------------------------------------------
  private Vector vRoot = new Vector();
  public String name;
  /**
   * Index into Script.scriptVar. While that slot is nonzero the event does nothing, and the
   * complete command writes it. A negative id has no slot, so the event fires again every time its
   * trigger is met.
   */
  public int id;
  /**
   * Written only here, from the second field of the wait command, and shared by all events.
   */
  static int waitTime;
  
  //------------------------------------------------------------------------------
  public static final int OCCUR_ERROR = -1;
  /**
   * Trigger kinds set by setCondition. OCCUR_ERROR, used for an unknown kind, matches no case in
   * checkEventCondition, so such an event never starts through run.
   */
  public static final int OCCUR_AREA = 0;
  public static final int OCCUR_SPRITE = 1;
  public static final int OCCUR_NULL = 2;
  public static final int OCCUR_NEXT_AREA = 3;
  public static final int OCCUR_TEXT = 4;
  //------------------------------------------------------------------------------
  //事件启动条件的数据,包括启动类型和启动条件的值
  private int occurType;
  /**
   * Sprite indices for OCCUR_SPRITE. Touching any visible one while the confirm key is down starts
   * the event.
   */
  private int[] occurNpcs;
  /**
   * x, y, w and h of the trigger box, with x already reduced by one.
   */
  private int[] area;
  /**
   * Condition text for OCCUR_TEXT, evaluated by conditionIsTrue on every check.
   */
  private String text;
  
  //------------------------------------------------------------------------------
  //eventIsAlive表示该事件可以执行
  boolean eventIsAlive;

  //------------------------------------------------------------------------------
  //------------------------------------------------------------------------------
  public Event(String[] lines) {
    // init fills id, the trigger and the key setting as side effects, and returns only the command
    // lines. These are then built into the root step group with an empty path prefix.
    String[] contents = init(lines);
    
    if (contents == null) {
      System.out.println("script error!!!");
      return;
    }
    
    vRoot = parseOrderGroup(contents, 0, contents.length, "", BLOCK_STEP);
  }
  
  //------------------------------------------------------------------------------
  public void run() {
    // A nonzero completion slot switches the event off completely, before any trigger check.
    if (id >= 0 && Script.scriptVar[id] != 0) {
      return;
    }
    
    // The trigger is tested only while idle, so a running event is never restarted part-way.
    if (!eventIsAlive) {
      checkEventCondition();
    }
    
    // checkEventCondition can set scriptPause in this same call, which holds back the first step.
    if (Script.scriptPause) {
      return;
    }
    
    if (eventIsAlive) {
      runOrder(vRoot);
      // The root group is finished once its status is end.
      if (((String)vRoot.elementAt(1)).equals(ORDER_STATUS_END)) {
        eventIsAlive = false;
        // The tree goes back to ready, with every pointer at 3, unless a complete command has
        // written a nonzero value for this id. In that case it stays finished.
        if (id < 0 || Script.scriptVar[id] == 0) {
          initVector(vRoot);
        }
      }
    }
  }
  
  //------------------------------------------------------------------------------
  public boolean runInitEvent() {
    // Runs one pass whatever the trigger, pause or completion slot. Keep calling it until it
    // returns true, which happens when the root group reaches end.
    runOrder(vRoot);
    if (((String)vRoot.elementAt(1)).equals(ORDER_STATUS_END)) {
      return true;
    }
    
    return false;
  }
  
  //------------------------------------------------------------------------------
  private void setCondition(String str) {
    // Everything after the first space is taken; with no space, indexOf gives -1 and the whole
    // string is used. The rest is split on commas, and empty fields are dropped. Example:
    // "area,10,20,30,40" gives area {9, 20, 30, 40}.
    String condition = str.substring(str.indexOf(' ') + 1, str.length());
    String[] param = getParams(condition, ",");
    
    String type = param[0];
    if (type.equals("area")) {//area<X, Y, W, H>
      occurType = OCCUR_AREA;
      area = new int[]{sToi(param[1]) - 1, sToi(param[2]), sToi(param[3]), sToi(param[4])};
    } 
    else if (type.equals("nextArea")) {//nextArea<X, Y, W, H>
      occurType = OCCUR_NEXT_AREA;
      area = new int[]{sToi(param[1]) - 1, sToi(param[2]), sToi(param[3]), sToi(param[4])};
    } 
    else if (type.equals("sprite")) {//sprite<ID,...>
      // Every field after the kind is a sprite index, so "sprite,3,5" gives {3, 5}.
      occurNpcs = new int[param.length - 1];
      for (int i = 0; i < occurNpcs.length; ++i) {
        occurNpcs[i] = sToi(param[i + 1]);
      }
      occurType = OCCUR_SPRITE;
      // Cleared here, but a keyOK line read after the condition line in init sets it again. The
      // sprite trigger itself needs the confirm key either way.
      isKeyAlive = false;
    } 
    else if (type.equals("null")) {
      occurType = OCCUR_NULL;
    }
    else if (type.equals("text")) {
      occurType = OCCUR_TEXT;
      // Only the first field after the kind is kept, so the condition text cannot contain a comma.
      text = param[1];
    }
    else {
      occurType = OCCUR_ERROR;
    }
  }
  
  //------------------------------------------------------------------------------
  boolean inEventArea = true;
  /**
   * When true, an area trigger fires only while the confirm key is pressed inside the box. Set
   * from a keyOK line.
   */
  public boolean isKeyAlive;

  /**
   * Destination recorded by toMap for setScene and applied by changeMap when a complete command
   * runs. Shared by all events.
   */
  static int mapID;
  static int posX;
  static int posY;
  static int dir;
  static boolean isChangeMap;
  static boolean isVisible;
  
  private void checkEventCondition() {
    // While Script.isNormal is false, for example after setScene or filmStart, no trigger of any
    // kind is tested.
    if (!Script.isNormal) {
      return;
    }
    
    // The box of the sprite selected by GameEngine.spriteIndex is tested. posX and posY here are
    // locals that hide the static map-change fields.
    int w = GameEngine.sprite[GameEngine.spriteIndex].w;
    int h = GameEngine.sprite[GameEngine.spriteIndex].h;
    int posX = GameEngine.sprite[GameEngine.spriteIndex].x;
    // The sprite's y is its bottom edge, as Tools.hit takes it for every box.
    int posY = GameEngine.sprite[GameEngine.spriteIndex].y;
    switch (occurType) {
      case OCCUR_AREA:
      case OCCUR_NEXT_AREA:
        // inEventArea starts true, so the box must be left and then entered before an area trigger
        // fires. A sprite that starts inside does not fire it.
        if (inEventArea) {
          if (!Tools.hit(posX,
                         posY,
                         w,
                         h,
                         area[0],
                         area[1],
                         area[2],
                         area[3])) {
            inEventArea = false;
          }
        } 
        else {
          if (Tools.hit(posX,
                        posY,
                        w,
                        h,
                        area[0],
                        area[1],
                        area[2],
                        area[3])) {
            // Without the key setting, entering also marks the sprite as inside, so the trigger
            // fires once per entry.
            if (!isKeyAlive) {
              inEventArea = true;
              eventIsAlive = true;
            } 
            else if (MyGameCanvas.confirmKey) {
              // With the key setting, inEventArea stays false, so every confirm press while inside
              // the box can fire it again.
              eventIsAlive = true;
            }
          }
        }
        // The script pauses when the controlled sprite's curStates is neither ST_STOP nor ST_MOVE,
        // and its x is stored in Script.wall.
        if (eventIsAlive
            && GameEngine.sprite[GameEngine.spriteIndex].curStates != GameSprite.ST_MOVE
            && GameEngine.sprite[GameEngine.spriteIndex].curStates != GameSprite.ST_STOP) {
              Script.scriptPause = true;
              Script.wall = GameEngine.sprite[GameEngine.spriteIndex].x;
        }
        break;
        
      case OCCUR_SPRITE:
        if (occurNpcs == null) {
          return;
        }
        // Sprite triggers need the confirm key, and it is checked before any overlap test.
        if (!MyGameCanvas.confirmKey) {
          return;
        }
        
        // The first visible listed sprite that overlaps the controlled one is enough; hidden
        // sprites are skipped.
        for (int i = 0; i < occurNpcs.length; ++i) {
          if (GameEngine.sprite[occurNpcs[i]].visible) {
            if (Tools.hit(posX,
                          posY,
                          w,
                          h,
                          GameEngine.sprite[occurNpcs[i]].x,
                          GameEngine.sprite[occurNpcs[i]].y,
                          GameEngine.sprite[occurNpcs[i]].w,
                          GameEngine.sprite[occurNpcs[i]].h)) {
              eventIsAlive = true;
              break;               
            }            
          }
        }
        break;
        
      case OCCUR_NULL:
        // Fires on the first check. Unless a completion value stops it, the event starts again
        // each time it finishes.
        eventIsAlive = true;
        break;
        
      case OCCUR_TEXT:
        // The text is evaluated as stored. Unlike if and loop conditions, its spaces are not
        // removed first.
        if (conditionIsTrue(text)) {
          eventIsAlive = true;
        }
      // OCCUR_TEXT falls through into default, which does nothing more.
      default:
        break;
    }
  }
  
  //------------------------------------------------------------------------------
  private String[] init(String[] lines) {
    //读取id、启动条件和按键设置，并将命令部分返回
    Vector v = new Vector();
    String script;
    String key = " ";
    int start;
    
    // The first word of each line sets its role. id, condition and keyOK set fields, a first word
    // containing a dot marks a command line, and any other line is skipped.
    for (int i = 0; i < lines.length; ++i) {
      String command = getCommand(lines[i]);
      if (command.equals("id")) {
        // Only the second space-separated piece is read, so "id 12" sets id to 12.
        id = sToi(getParams(lines[i], key)[1]);
      } 
      else if (command.equals("condition")) {
        setCondition(getParams(lines[i], key)[1]);
      } 
      else if (command.equals("keyOK")) {
        isKeyAlive = getParams(lines[i], key)[1].equals("true");
      } 
      else if (command.indexOf(".") != -1) {
        // The command is everything after the first space, trimmed: "3. move 1,40,60" gives "move
        // 1,40,60". Lines that are empty after the number are dropped.
        start = lines[i].indexOf(key) + 1;
        script = lines[i].substring(start, lines[i].length()).trim();
        if (!script.equals("")) {
          v.addElement(script);
        }
      }
    }
    
    // Lines keep their file order. An empty result is still an array, never null.
    String[] buff = new String[v.size()];
    v.copyInto(buff);
    return buff;
  }
  
  //------------------------------------------------------------------------------
  private static String trim(String str) {
    // Removes every space, not only those at the ends, so "temp > 3" becomes "temp>3". if and loop
    // conditions pass through here before they are evaluated.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < str.length(); ++i) {
      char c = str.charAt(i);
      if (c != ' ') {
        sb.append(c);
      }
    }
    
    return sb.toString();
  }
  
  //------------------------------------------------------------------------------
  private Vector parseOrderGroup(String[] lines, int start, int end, String parentName, int type) {
    //将命令转换成多叉树结构（以组为单位）
    int count = 3;
    // Each group is a Vector. Index 0 holds the block type, 1 the status, and 2 the pointer to the
    // next element to run, all as strings; the elements follow. A leaf is {text, status, path}.
    Vector v = new Vector();
    v.addElement(String.valueOf(type));
    v.addElement(ORDER_STATUS_READY);
    v.addElement("3");
    //如果不是第一个组，则要插入该组标记的命令
    if (start > 0) {
      // A nested group (start above 0) stores its opening line, found just before start, at index
      // 3. Its body then begins at 4, and the closing line, included through end, is last.
      v.addElement(new String[]{lines[start - 1], ORDER_STATUS_READY, parentName + '|' + count++});
    }
    
    for (int i = start; i < end; ++i) {
      // A path joins the parent's path and this element's vector index with '|'. count starts at 3
      // and rises once per element, and a whole nested group counts once. Example: root lines a,
      // "if x", b, endIf, c give leaves |3 and |5 and a group |4. Inside the group, "if x" is
      // |4|3, b is |4|4 and endIf is |4|5.
      String name = parentName + '|' + count++;
      String command = getCommand(lines[i]);
      
      if (strCmp(command, "{") == 0) {
        //group
        int endIndex = getEndIndex(lines, i, "{", "}");
        // end is endIndex + 1 so the closing line becomes the group's last element. i then jumps
        // to that closing line, and the loop increment moves past it.
        v.addElement(parseOrderGroup(lines, i + 1, endIndex + 1, name, BLOCK_STEP));        
        i = endIndex;
      } 
      else if (strCmp(command, COMMAND_IF) == 0) {
        //判断
        int endIndex = getEndIndex(lines, i, COMMAND_IF, COMMAND_ENDIF);
        v.addElement(parseOrderGroup(lines, i + 1, endIndex + 1, name, BLOCK_STEP));        
        i = endIndex;
      } 
      else if (strCmp(command, COMMAND_LOOP) == 0) {
        //循环
        int endIndex = getEndIndex(lines, i, COMMAND_LOOP, COMMAND_ENDLOOP);
        v.addElement(parseOrderGroup(lines, i + 1, endIndex + 1, name, BLOCK_STEP));
        i = endIndex;
      } 
      else if (strCmp(command, COMMAND_SYNC) == 0) {
        //同步
        int endIndex = getEndIndex(lines, i, COMMAND_SYNC, COMMAND_ENDSYNC);
        // Only sync groups get BLOCK_SYNC. Braces, if and loop bodies all run step by step.
        v.addElement(parseOrderGroup(lines, i + 1, endIndex + 1, name, BLOCK_SYNC));        
        i = endIndex;
      } 
      else {
        v.addElement(new String[] {lines[i], ORDER_STATUS_READY, name});        
      }
    }
    
    return v;
  }
  
  //------------------------------------------------------------------------------
  private int getElseIndex(Vector v) {
    //找到该顶层命令组中else 命令的位置
    int size = v.size();
    // Starts at 3 and skips nested groups, so only an else directly inside this group counts,
    // never one belonging to an inner if. Returns -1 when there is none.
    for (int i = 3; i < size; ++i) {
      Object obj = v.elementAt(i);
      if (obj instanceof Vector) {
        continue;
      }
      String[] order = (String[])obj;
      String command = getCommand(order[0]);
      if (strCmp(command, COMMAND_ELSE) == 0) {
        return i;
      }
    }
    
    return -1;
  }
  
  //------------------------------------------------------------------------------
  private int getEndIndex(String[] lines, int cLine, String begin, String end) {
    //找到与当前起始命令配对的结束命令所在行
    String script;
    // The start line raises the level to 1. Each further begin word raises it and each end word
    // lowers it, and the end word that brings it back to 0 is the match; other block kinds are not
    // counted. Example: if, if, endIf, endIf from cLine 0 gives levels 1, 2, 1, 0 and returns 3.
    // Returns -1 when there is no match.
    int level = 0;
    
    for (int i = cLine; i < lines.length; ++i) {
      script = lines[i];
      String command = getCommand(lines[i]);
      if (strCmp(command, begin) == 0) {
        ++level;
      }
      else if (strCmp(command, end) == 0) {
        if (--level == 0) {
          return i;
        }
      } 
    }
    return -1;
  }
  
  //------------------------------------------------------------------------------
  public void setEnd(String command) {
    // Marks the command at the given path as ended and moves the pointers of the groups along that
    // path. parseOrder calls it for commands that end at once; the paths handed out through sender
    // have the same form.
    getOrderEnd(vRoot, command);
  } 

  //------------------------------------------------------------------------------
  private String getOrderEnd(Vector vector, String orderPath) {
    // Follows the path one segment per level. The number up to the next '|' is this level's vector
    // index, and the rest is passed down. Returns end when this group has finished, so the parent
    // can advance too.
    int len = vector.size();
    if (len <= 0) {
      return ORDER_STATUS_END;
    }
    
    // Example: for "|4|5", end is 2, curLine is 4, and the rest, "|5", goes to the group at index
    // 4.
    int end = orderPath.indexOf('|', 1);
    if (end == -1) {
      end = orderPath.length();
    }
    
    int type = sToi((String)vector.elementAt(0));    
    int curLine = sToi(orderPath.substring(1, end));
    Object obj;

    switch (type) {
      case BLOCK_STEP:
        //逐条执行
        obj = vector.elementAt(curLine);

        if (obj instanceof Vector) {
          Vector subclass = (Vector) obj;
          String subName = orderPath.substring(end, orderPath.length());
          String state = getOrderEnd(subclass, subName);
          // Once the child group finishes, this group's pointer moves one past its current value.
          // The group itself ends when the finished child was its last element.
          if (state.equals(ORDER_STATUS_END)) {
            String sCurLine = String.valueOf(sToi((String) vector.elementAt(2)) + 1);
            vector.setElementAt(sCurLine, 2);

            if (curLine == vector.size() - 1) {
              vector.setElementAt(ORDER_STATUS_END, 1);
              return ORDER_STATUS_END;
            }

            return ORDER_STATUS_READY;
          } 
          else {
            return ORDER_STATUS_READY;
          }
        }
        
        // A leaf ends here and the pointer moves on. If the leaf was the group's last element, its
        // closing line, the whole group ends. Example: in a group of size 6, ending the leaf at
        // index 5 sets the status to end and returns end.
        String sCurLine = String.valueOf(sToi((String)vector.elementAt(2)) + 1);
        vector.setElementAt(sCurLine, 2);
        String[] str = (String[])vector.elementAt(curLine);
        str[1] = ORDER_STATUS_END;
        if (curLine == vector.size() - 1) {
          vector.setElementAt(ORDER_STATUS_END, 1);
          return ORDER_STATUS_END;
        }
        return ORDER_STATUS_READY;
      case BLOCK_SYNC:
        //同步
        String result = ORDER_STATUS_END;
        // Only the body, indices 4 to size - 2, counts; the opening line at 3 and the closing line
        // are never run in a sync group. The element on the path is ended first, and the group
        // ends only when every body element reports end.
        for (int i = 4; i < vector.size() - 1; ++i) {
          obj = vector.elementAt(i);
          if (obj instanceof Vector) {
            Vector subclass = (Vector)obj;
            if (i == curLine) {
              String subName = orderPath.substring(end, orderPath.length());
              String state = getOrderEnd(subclass, subName);
              if (!state.equals(ORDER_STATUS_END)) {
                result = ORDER_STATUS_READY;
              }
            } 
            else {
              String state = (String) subclass.elementAt(1);
              if (!state.equals(ORDER_STATUS_END)) {
                result = ORDER_STATUS_READY;
              }
            }
          } 
          else {
            str = (String[])obj;
            if (i == curLine) {
              str[1] = ORDER_STATUS_END;
            }
            
            if (!str[1].equals(ORDER_STATUS_END)) {
              result = ORDER_STATUS_READY;
            }
          }
        }
        vector.setElementAt(result, 1);
        
        return result;
    }
    return ORDER_STATUS_END;
  }
  
  //------------------------------------------------------------------------------
  private void runOrder(Vector vector) {
    //按层执行命令
    if (vector.size() <= 0) {
      return;
    }
    
    if (((String)vector.elementAt(1)).equals(ORDER_STATUS_END)) {
      return;
    }
    
    // One call moves each step group along the current chain until a game command is reached or
    // the group ends. Control words are handled here by moving the pointer and recursing, so
    // several of them can be passed in one call.
    int type = sToi((String)vector.elementAt(0));
    Object obj;

    switch (type) {
      case BLOCK_STEP:
        //逐条
        int curLine = sToi((String)vector.elementAt(2));
        obj = vector.elementAt(curLine);
        if (obj instanceof Vector) {
          Vector subclass = (Vector)obj;
          runOrder(subclass);
        } 
        else {
          String order = ((String[])obj)[0];
          String command = getCommand(order);
          // parseOrderGroup stores loop at index 3 of its own group, so curLine is 3 here. A true
          // condition resets the whole group, which reopens every body command ended in the
          // previous round, and then moves to 4.
          if (command.equals(COMMAND_LOOP)) {
            String condition = getCondition(order);
            if (conditionIsTrue(trim(condition))) {
              initVector(vector);
              vector.setElementAt(String.valueOf(++curLine), 2);
              runOrder(vector);
            } 
            else {
              // A false condition jumps to the endLoop leaf and ends it through setEnd. That leaf
              // is the last element, so the group ends and its parent advances.
              curLine = vector.size() - 1;
              vector.setElementAt(String.valueOf(curLine), 2);
              obj = vector.elementAt(curLine);
              setEnd(((String[])obj)[2]);
              
              return;
            }
          } 
          else if (command.equals(COMMAND_IF)) {
            String condition = getCondition(order);
            String sCurLine = "";
            // A true condition goes to the line after if. A false one goes just past a direct
            // else, or, when there is no else, to endIf, which ends the group.
            if (conditionIsTrue(trim(condition))) {
              sCurLine = String.valueOf(++curLine);
            } 
            else {
              int elseIndex = getElseIndex(vector);
              if (elseIndex == -1) {
                curLine = vector.size() - 1;
                sCurLine = String.valueOf(curLine);
                vector.setElementAt(sCurLine, 2);
                obj = vector.elementAt(curLine);
                setEnd(((String[])obj)[2]);
                
                return;
              } 
              else {
                sCurLine = String.valueOf(elseIndex + 1);
              }
            }
            vector.setElementAt(sCurLine, 2);
            runOrder(vector);
          } 
          else if (command.equals(COMMAND_SYNC)
                     || command.equals("{")) {
            // An opening sync or brace leaf only moves the pointer to the first body element.
            String sCurLine = String.valueOf(sToi((String)vector.elementAt(2)) + 1);
            vector.setElementAt(sCurLine, 2);
            runOrder(vector);
          }
          else if (command.equals(COMMAND_ELSE)) {
            // Reaching else means the true branch has run up to here. The else branch is skipped
            // by ending the group at its closing line.
            curLine = vector.size() - 1;
            vector.setElementAt(String.valueOf(curLine), 2);
            obj = vector.elementAt(curLine);
            setEnd(((String[])obj)[2]);
          } 
          else if (command.equals(COMMAND_ENDSYNC)
                     || command.equals("}")
                     || command.equals(COMMAND_ENDIF)) {
            // A closing leaf is the group's last element, so ending it through setEnd ends the
            // group too. Once the status is end, the pointer value no longer matters.
            String sCurLine = String.valueOf(sToi((String)vector.elementAt(2)) + 1);
            vector.setElementAt(sCurLine, 2);
            setEnd(((String[])obj)[2]);
          } 
          else if (command.equals(COMMAND_ENDLOOP)) {
            // endLoop sends the pointer back to the loop line at 3, so the condition is tested
            // again during this call.
            curLine = 3;
            vector.setElementAt(String.valueOf(curLine), 2);
            runOrder(vector);
          } 
          else {
            // Any other leaf is a game command. parseOrder starts it only once, so while it is
            // still waiting, later passes skip it and the pointer stays on it.
            parseOrder((String[])obj);
          }
        }
        break;
      case BLOCK_SYNC:
        //同步
        for (int i = 4; i < vector.size() - 1; ++i) {
          obj = vector.elementAt(i);
          if (obj instanceof Vector) {
            Vector subclass = (Vector)obj;
            runOrder(subclass);
          } 
          else {
            parseOrder((String[])obj);
          }
        }
    }
  }
  
  //------------------------------------------------------------------------------
  private void initVector(Vector v) {
    // Sets this group and every nested group back to ready with pointer 3, and sets every leaf
    // back to ready. The type at index 0 is kept.
    for (int i = 0; i < v.size(); ++i) {
      Object obj = v.elementAt(i);
      switch (i) {
        case 0:
          //type 不用修改
          break;
        case 1:
          v.setElementAt(ORDER_STATUS_READY, 1);
          break;
        case 2:
          //curline
          v.setElementAt("3", 2);
          break;
        default:
          if (obj instanceof Vector) {
            initVector((Vector) obj);
          } 
          else {
            String[] order = (String[]) obj;
            order[1] = ORDER_STATUS_READY;
          }
      }
    }
  }
  
  //------------------------------------------------------------------------------
  private void parseOrder(String[] order) {
    //只执行 ready 状态的命令, 执行时置为 go
    //设置命令的状态
    if (order[1].equals(ORDER_STATUS_READY)) {
      // Some commands take time: move, step, setCamera, aside, filmStart, filmEnd, input, and
      // setFace or showAction when their argument is accepted. These pass their path on through
      // sender and return without setEnd, leaving the leaf in go and the step pointer on it. Every
      // other command, unknown ones included, ends at once through setEnd at the bottom.
      System.out.println("order  " + order[0]);
      
      order[1] = ORDER_STATUS_GO;
      String params;
      String command = getCommand(order[0]);
      
      if (command.equals("ctrl")) {
        // Script.isNormal gates checkEventCondition, so "ctrl false" stops every trigger check
        // until it is set true again.
        String[] params2 = getParams(order[0], " ");
        Script.isNormal = getBoolValue(params2[1]);
        stopCurSprite();
      } 
      else if (command.equals("set")) {
        // Arguments are read as the second space-separated piece only, so they must not contain
        // spaces; the same holds for most commands below. Example: "set temp,temp+1" gives the
        // name temp and the expression temp+1.
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        set(params2[0], params2[1]);
      } 
      else if (command.equals("complete")) {
        String[] params2 = getParams(order[0], " ");
        // The value is cast to short. Any nonzero value makes run return early from then on, a
        // positive one also clears eventIsAlive at once, and 0 lets the event repeat.
        int result = sToi(params2[1]);
        if (id >= 0) {
          Script.scriptVar[id] = (short) result;
          if (result > 0) {
            eventIsAlive = false;
          }
        }
        // A destination recorded earlier by setScene is applied here.
        if (isChangeMap) {
          changeMap();
        }
      } 
      else if (command.equals("move")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        
        int x = sToi(params2[1]);
        // Only y goes through arithValue, so only y may be an expression. x must be a number or a
        // known name.
        int y = arithValue(params2[2]);
        
        GameEngine.sprite[id].sender(this, order[2]);
        GameEngine.sprite[id].setNextPoint(x, y);
        return;
      } 
      else if (command.equals("wait")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        // The first field is not read.
        waitTime =  sToi(params2[1]);
      } 
      else if (command.equals("npcAppear")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        int x = sToi(params2[2]);
        int y = sToi(params2[3]);
        int dir = GameSprite.getDir(params2[4]);
        GameEngine.sprite[id].setVisible(x, y, dir);
      } 
      else if (command.equals("npcDisappear")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        GameEngine.sprite[id].setUnVisible();
      } 
      else if (command.equals("setDir")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        int dir = GameSprite.getDir(params2[1]);
        GameEngine.sprite[id].setDir(dir);
      } 
      else if (command.equals("setFace")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        int face = sToi(params2[1]);
        // A face outside 0 to 7 skips the sprite call, and the command ends at once.
        if (face >= 0 && face <= 7) {
          GameEngine.sprite[id].showFace(face);
          GameEngine.sprite[id].sender(this, order[2]);
          return;
        }
      } 
      else if (command.equals("step")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        boolean isBack = getBoolValue(params2[1]);
        int steps = sToi(params2[2]);
        boolean isCurSprite = getBoolValue(params2[3]);
        // When the fourth field is true, the given id is replaced by the controlled sprite.
        id = isCurSprite ? GameEngine.spriteIndex : id;
        GameEngine.sprite[id].step(isBack, steps);
        GameEngine.sprite[id].sender(this, order[2]);
        return;
      } 
      else if (command.equals("showAction")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        // Each recognised word maps to a fixed action number and waits. An unknown word ends at
        // once.
        if (params2[1].equals("jump")) {
          GameEngine.sprite[id].showAction(2);
          GameEngine.sprite[id].sender(this, order[2]);
          return;
        }
        if (params2[1].equals("skill1")) {
          GameEngine.sprite[id].showAction(25);
          GameEngine.sprite[id].sender(this, order[2]);
          return;
        }
        if (params2[1].equals("up")) {
          GameEngine.sprite[id].showAction(3);
          GameEngine.sprite[id].sender(this, order[2]);
          return;
        }
        if (params2[1].equals("down")) {
          GameEngine.sprite[id].showAction(26);
          GameEngine.sprite[id].sender(this, order[2]);
          return;
        }
        if (params2[1].equals("small")) {
          GameEngine.sprite[id].showAction(28);
          GameEngine.sprite[id].sender(this, order[2]);
          return;
        } 
        
        if (params2[1].equals("big")) {
          GameEngine.sprite[id].showAction(30);
          GameEngine.sprite[id].sender(this, order[2]);
          return;
        }
      } 
      else if (command.equals("showText")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int iconID = sToi(params2[0]);
        int iconPos = sToi(params2[1]);
        String title = params2[2];
        StringBuffer sb = new StringBuffer();
        // Splitting on commas cut the text apart, so the fields from the fourth on are joined back
        // with commas: "1,0,Hero,Hi,there" gives the text "Hi,there". splitString dropped empty
        // fields, so a doubled comma comes back as one.
        for (int i = 3; i < params2.length; ++i) {
          sb.append(params2[i]);
          if (i != params2.length - 1) {
            sb.append(",");
          }
        }
        String text = sb.toString();
        MyGameCanvas.initTalk(iconID, iconPos, title, text);
        stopCurSprite();
      } 
      else if (command.equals("showChoice")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        boolean isBack = getBoolValue(params2[0]);
        // The title passes through parseStr; every field after it is one option.
        String title = parseStr(params2[1]);

        String[] options = new String[params2.length - 2];
        for (int i = 0; i < options.length; ++i) {
          options[i] = params2[i + 2];
        }
        
        GameEngine.toChooseStatus(title, options, isBack);        
      } 
      else if (command.equals("setScene")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int mapID = sToi(params2[0]);
        int x = sToi(params2[1]);
        int y = sToi(params2[2]);
        int dir = GameSprite.getDir(params2[3]);
        boolean isVisible = getBoolValue(params2[4]);
        // The map change is only recorded here; it takes effect at the next complete command.
        // Triggers stay off until Script.isNormal is set true again.
        toMap(mapID, x, y, dir, isVisible);
        
        Script.isNormal = false;
      } 
      else if (command.equals("setCamera")) {
        GameEngine.isToPoint = false;
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        // One field makes the camera follow that sprite. Two fields fix a point and set isToPoint.
        if (params2.length == 1) {
          int spriteID = sToi(params2[0]);
          GameEngine.spriteIndex = (byte) spriteID;
        }
        else {
          GameEngine.posX = sToi(params2[0]);
          GameEngine.posY = sToi(params2[1]);
          GameEngine.isToPoint = true;
        }
        GameMap.sender(this, order[2]);
        GameMap.isMoveScreen = true;
        stopCurSprite();
        
        return;
      } 
      else if (command.equals("gameOver")) {
        MyGameCanvas.setST(MyGameCanvas.ST_PASS_EFFECT);
        GameEngine.gameFinish = true;
      } 
      else if (command.equals("addLog")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        String key = params2[0];
        GameEngine.addTask(key);
      } 
      else if (command.equals("delLog")) {
        params = getParams(order[0], " ")[1];
        String key = params;
        GameEngine.delTask(key);
      } 
      else if (command.equals("changeSkill")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        boolean isAdd = params2[0].equals("add");
        sToi(params2[1]);
        byte val = (byte) sToi(params2[2]);
        GameEngine.getSkill(val, isAdd);
      } 
      else if (command.equals("changeEquip")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        boolean isAdd = params2[0].equals("add");
        // Only the add form changes anything; any other first field ends the order with no change.
        if (isAdd) {
          int id = sToi(params2[1]);
          int val = sToi(params2[2]);
          GameEngine.getItem(GameEngine.PT_EQUIP, id, val);
        }
      } 
      else if (command.equals("changeItem")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        boolean isAdd = params2[0].equals("add");
        if (isAdd) {
          int id = sToi(params2[1]);
          int val = sToi(params2[2]);
          GameEngine.getItem(GameEngine.PT_ITEM, id, val);
        }
      } 
      else if (command.equals("showEffect")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int type = sToi(params2[0]);
        // x is shifted by half a tile width. Any nonzero mirror field becomes 1.
        int x = sToi(params2[1]) + GameMap.tileWidth / 2;
        int y = sToi(params2[2]);
        int isMirror = sToi(params2[3]) == 0 ? 0 : 1;
        GameEngine.AddBlastEffectList(x, y, type, isMirror);
      } 
      else if (command.equals("random")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        // Script.temp gets a value from min up to but not including max; see getRandom.
        Script.temp = getRandom(sToi(params2[0]), sToi(params2[1]));
      } 
      else if (command.equals("showCG")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int cgName = sToi(params2[0]);
        String text = params2[1];
        MyGameCanvas.toBlackStatus(cgName, text);
      } 
      else if (command.equals("aside")) {
        int first = order[0].indexOf(" ");
        // Unlike most commands, the whole rest of the line is taken, spaces included.
        String text = order[0].substring(first, order[0].length()).trim();
        MyGameCanvas.setInfo(text, 0);
        MyGameCanvas.sender(this, order[2]);
        
        return;
      } 
      else if (command.equals("filmStart")) {
        GameEngine.filmSwitch = 1;
        Script.isNormal = false;
        stopCurSprite();
        
        GameEngine.sender(this, order[2]);
        return;
      } 
      else if (command.equals("filmEnd")) {
        GameEngine.filmSwitch = -1;

        GameEngine.sender(this, order[2]);
        Script.isNormal = true;
        return;
      } 
      else if (command.equals("buyItem")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        // Each field is cast to byte, so values above 127 wrap around: 200 becomes -56.
        byte items[] = new byte[params2.length];
        for (int i = 0; i < params2.length; ++i) {
          items[i] = (byte) sToi(params2[i]);
        }
        MyGameCanvas.initSellItem(items);
        stopCurSprite();
      } 
      else if (command.equals("rest")) {
        // Only sprite 0 is refilled.
        GameEngine.sprite[0].hp = GameEngine.sprite[0].allHp;
      } 
      else if (command.equals("chargePoint")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        if (MyMessage.canSendAgian(MyMessage.PPid[id])) {
          MyGameCanvas.toPayState(MyMessage.PPid[id]);
        }
      } 
      else if (command.equals("showGame")) {
        String[] params2 = getParams(order[0], " ");
        GameEngine.isShowGame = getBoolValue(params2[1]);
      } 
      else if (command.equals("shake")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        GameMap.shakeTime = sToi(params2[0]);
      } 
      else if (command.equals("taskFlag")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        if (params2[0].equals("null")) {
          // "null" clears the flag by setting the map to -1.
          GameMap.flagMap = -1;
        } else {
          GameMap.flagMap = sToi(params2[0]);
          GameMap.flagX = sToi(params2[1]);
          GameMap.flagY = sToi(params2[2]);
        }
      } 
      else if (command.equals("setCurSprite")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        int dir = GameSprite.getDir(params2[1]);
        GameEngine.spriteIndex = id;
        // All four direction fields get the same value.
        GameEngine.sprite[id].dir = GameEngine.sprite[id].nextDir = GameEngine.sprite[id].faceDir = GameEngine.sprite[id].nextFaceDir = dir;
      } 
      else if (command.equals("screenLock")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int min = sToi(params2[0]);
        // The second field is not read. The lock spans min to min + w, so "100,0,50" locks 100 to
        // 150.
        int w = sToi(params2[2]);
        GameMap.lockSceen(min, min + w);
      } 
      else if (command.equals("screenUnLock")) {
        GameMap.unLockSceen();
      } 
      else if (command.equals("autoMap")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        GameMap.autoMapV = sToi(params2[0]);
      } 
      else if (command.equals("dropEquip")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        int equipID = sToi(params2[1]);
        GameSprite role = GameEngine.sprite[id];
        // The drop starts at the sprite's horizontal centre, one sprite height above y. The first
        // argument is 0 for equipment and 1 for items.
        GameEngine.addDrop(0, equipID, role.x + role.w / 2, role.y - role.h, 0, -20);
      } 
      else if (command.equals("dropItem")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int id = sToi(params2[0]);
        int itemId = sToi(params2[1]);
        GameSprite role = GameEngine.sprite[id];
        GameEngine.addDrop(1, itemId, role.x + role.w / 2, role.y - role.h, 0, -20);
      } 
      else if (command.equals("adjustSceen")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        int spriteID = sToi(params2[0]);
        GameSprite role = GameEngine.sprite[spriteID];
        GameMap.adjustSrceen(role.x + role.w / 2, role.y, role.dir == GameSprite.DIR_LEFT);
        stopCurSprite();
      } 
      else if (command.equals("input")) {
        params = getParams(order[0], " ")[1];
        String[] params2 = getParams(params, ",");
        GameEngine.inputKey = sToi(params2[0]);
        GameEngine.sender(this, order[2]);
        
        return;
      }
      else if (command.equals("teachInfo")) {
        int first = order[0].indexOf(" ");
        // As with aside, the whole rest of the line is taken, spaces included.
        String text = order[0].substring(first, order[0].length()).trim();
        GameEngine.showTeachInfo(text);
      } 
      else {
        // Unknown commands are logged and still ended below, so the script moves on.
        System.out.println("Command:    " + command + "    is not find!!!");
      }
      // Ends the command and moves the group's pointer. The next element runs on the next pass.
      setEnd(order[2]);
    }
  }

  //------------------------------------------------------------------------------
  public static int getRandom(int min, int max) {
    // min is returned when the two bounds are equal, and reversed bounds are swapped.
    if (min == max) {
      return min;
    }
    
    if (min > max) {
      int temp = min;
      min = max;
      max = temp;
    }
    
    // >>> 1 clears the sign bit, so the remainder is never negative. The result lies from min to
    // max - 1, so getRandom(3, 7) gives 3 to 6.
    return ((GameEngine.rnd.nextInt() >>> 1) % (max - min)) + min;
  }
  
  //------------------------------------------------------------------------------
  public static void stopCurSprite() {
    // ST_SMALLER and ST_SMALL are left untouched. Otherwise ST_STOP is set only when type is 0 or
    // hp is above 0.
    if (GameEngine.sprite[GameEngine.spriteIndex].curStates == GameSprite.ST_SMALL
        || GameEngine.sprite[GameEngine.spriteIndex].curStates == GameSprite.ST_SMALLER) {
      return;
    }
    if (GameEngine.sprite[GameEngine.spriteIndex].type == 0 || GameEngine.sprite[GameEngine.spriteIndex].hp > 0) {
      GameEngine.sprite[GameEngine.spriteIndex].setStates(GameSprite.ST_STOP);
    }
  }

  //------------------------------------------------------------------------------
  public static void toMap(int id, int x, int y, int direct, boolean visible) {
    // Only records the target and raises isChangeMap; changeMap later reads these values.
    mapID = id;
    posX = x;
    posY = y;
    dir = direct;
    isChangeMap = true;
    isVisible = visible;
  }
  
  //------------------------------------------------------------------------------
  public static void changeMap() {
    // Moves the player using the recorded position, direction and visibility, then passes the
    // recorded map id to setRankEnd.
    GameEngine.setPlayXY(posX, posY, dir, isVisible);
    GameEngine.setRankEnd(mapID);
  }

  //------------------------------------------------------------------------------
  //------------------------------------------------------------------------------
  public static String[] splitString(String src, String key) {
    // Splits on key, drops a carriage return just before a match, trims each piece and drops empty
    // ones, so later fields shift left: "a, b,,c" on "," gives a, b and c. The scan resumes one
    // character after each match, and every caller here passes a one-character key.
    Vector vt = new Vector();
    int pos;
    int w = 0;
    boolean end = false;
    
    while (!end) {
      pos = src.indexOf(key, w);
      if (pos == -1) {
        pos = src.length();
        end = true;
      }
      int endIndex = pos;
      if (pos > 0) {
        if (src.charAt(pos - 1) == '\r') {
          endIndex = pos - 1;
        }
      }
      String s = src.substring(w, endIndex).trim();
      if (!s.equals("")) {
        vt.addElement(s);
      }
      w = pos + 1;
    }
    String[] cs = new String[vt.size()];
    vt.copyInto(cs);
    vt = null;
    
    return cs;
  }
  
  //------------------------------------------------------------------------------  
  private String getCommand(String script) {
    // The command word is the text before the first space, or the whole line: "move 1,2,3" gives
    // "move".
    String command;
    if (script.indexOf(' ') != -1) {
      command = script.substring(0, script.indexOf(' '));
    }
    else {
      command = script.substring(0, script.length());
    }
    
    return command;
  }
  
  //------------------------------------------------------------------------------
  public static String[] getParams(String order, String key) {
    return splitString(order, key);
  }

  //------------------------------------------------------------------------------
  public static int sToi(String s) {
    // Accepts plain numbers and the variable names known to getIntValue.
    return getIntValue(s);
  }
  
  //------------------------------------------------------------------------------
  public static short sTos(String s) {
    // Unlike sToi, no variable names are looked up, and invalid text throws NumberFormatException.
    return Short.parseShort(s);
  }
  
  //------------------------------------------------------------------------------
  private int strCmp(String s1, String s2) {
    // Returns 0 only for equal strings and 1 otherwise; it gives no ordering.
    return s1.equals(s2) ? 0 : 1;
  }
  
  //------------------------------------------------------------------------------
  //------------------------------------------------------------------------------
  private String getCondition(String script) {
    // Returns the text from the first space, included, up to a carriage return or the end. Callers
    // remove the spaces with trim.
    int start = script.indexOf(' ');
    int end = script.indexOf('\r');
    if (end == -1) {
      end = script.length();
    }
    return script.substring(start, end);
  }
  
  //------------------------------------------------------------------------------  
  private static int getFlagIndex(String string) {
    // Finds the leftmost & (and) or @ (or) outside parentheses, ignoring index 0. conditionIsTrue
    // splits there, so operators group from the right with no precedence: "a&b@c" means a and (b
    // or c).
    int level = 0;
    
    for (int i = 0; i < string.length(); i++) {
      int tempChar = string.charAt(i);
      
      if (tempChar == '(') {
        ++level;
        
      } else if (tempChar == ')') {
        --level;
      }
      
      if (i > 0 && level == 0) {
        if (tempChar == '&' || tempChar == '@') {
          return i;
        }
      }
      
    }
    
    return -1;
  }
  
  //------------------------------------------------------------------------------
  private static boolean getCompValue(String string) {
    // The last >, <, = or ~ in the text is the operator, ~ meaning not equal, and both sides go
    // through getIntValue. Example: "temp>3" with Script.temp 5 is true, and "event[2]~0" is true
    // when scriptVar[2] is nonzero.
    int flagIndex = -1;
    int strLen = string.length();
    for (int i = 0; i < strLen; ++i) {
      int tempChar = string.charAt(i);
      if (tempChar == '>' || tempChar == '<' || tempChar == '=' || tempChar == '~') {
        flagIndex = i;
      } 
    }
    
    if (flagIndex == -1) {
      // Without a comparison the text is a boolean. If it contains '!', the first character is
      // dropped and the value negated, so "!KEY_OK" is true while the confirm key is up.
      boolean notIsExist = (string.indexOf('!') != -1);
      return notIsExist ? !getBoolValue(string.substring(1, string.length())) : getBoolValue(string);
    }
    
    String first = string.substring(0, flagIndex);
    String second = string.substring(flagIndex + 1, string.length());
    boolean result = false;
    
    switch (string.charAt(flagIndex)) {
      case '=':
        result = (getIntValue(first) == getIntValue(second));
        break;
      case '<':
        result = (getIntValue(first) < getIntValue(second));
        break;
      case '>':
        result = (getIntValue(first) > getIntValue(second));
        break;
      case '~':
        result = (getIntValue(first) != getIntValue(second));
        break;
    }
    
    return result;
  }
  
  //------------------------------------------------------------------------------
  private static boolean isNot = false;
  
  /**
   * Strips leading '!' signs and one pair of parentheses that wraps the whole rest; isNot records
   * whether the count of '!' was odd. With an odd count the parentheses stay, so the caller
   * evaluates the inner text again; with an even count they are removed. Parentheses that close
   * before the last character, as in "(a)&(b)", leave the text unchanged and isNot false.
   */
  private static String getSubString(String string, int start, int end) {
    String tempString = string.substring(start, end);
    int level = 0;
    isNot = false;
    
    int flagStart = 0;
    int strLen = tempString.length();
    for (int i = 0; i < strLen; i++) {
      if (tempString.charAt(i) == '!' && i == flagStart) {
        ++flagStart;
        
      } 
      else {
        break;
      }
    }
    if (tempString.charAt(flagStart) == '(') {
      ++level;
      int tmpLen = tempString.length();
      for (int i = flagStart + 1; i < tmpLen; i++) {
        int tempChar = tempString.charAt(i);
        
        if (tempChar == '(') {
          ++level;
          
        } 
        else if (tempChar == ')') {
          --level;
        }
        if (level == 0 && i < tempString.length() - 1) {
          return tempString;
        }
      }
      isNot = (flagStart % 2 != 0);
      if (isNot) {
        return tempString.substring(flagStart, tempString.length());
      } 
      else {
        return tempString.substring(flagStart + 1, tempString.length() - 1);
      }
    }
    return tempString;
  }
  
  //------------------------------------------------------------------------------
  public static boolean conditionIsTrue(String condition) {
    int operator = 0;
    boolean first;
    boolean second;
    boolean result = false;

    int flag = 'x';
    
    boolean isTmpNot = false;
    int strLen = 0;
    String allSub = condition;
    allSub = getSubString(allSub, 0, allSub.length());
    // isNot is static and rewritten by every getSubString call, including those in the recursive
    // calls below, so it is copied into a local first.
    isTmpNot = isNot;
    operator = getFlagIndex(allSub);

    // With no top-level & or @, the text either still holds operators or parentheses and is
    // evaluated again, negated if needed, or it is a single comparison or boolean for
    // getCompValue.
    if (operator == -1) {
      boolean isExpression = false;
      strLen = allSub.length();
      for (int i = 0; i < strLen; i++) {
        int tempChar = allSub.charAt(i);
        if (tempChar == '&' || tempChar == '@' || tempChar == '(') {
          isExpression = true;
          break;
        }
      }
      if (isExpression) {
        if (isTmpNot) {
          return !conditionIsTrue(allSub);
        } else {
          return conditionIsTrue(allSub);
        }
      } else {
        if (isTmpNot) {
          return !getCompValue(allSub);
        } else {
          return getCompValue(allSub);
        }
      }
    }
    
    // Both sides are evaluated before they are combined; there is no short-circuit.
    first = conditionIsTrue(allSub.substring(0, operator));
    flag = allSub.charAt(operator);
    second = conditionIsTrue(allSub.substring(operator + 1, allSub.length()));
    switch (flag) {
      case '&':
        result = (first && second);
        break;
      case '@':
        result = (first || second);
        break;
    }
    
    return result;
  }
  
  //------------------------------------------------------------------------------  
  private static boolean minus = false;
  
  /**
   * Same unwrapping as getSubString, but '^' is the prefix, and the static minus records negation;
   * a run of leading '^' counts as one. "^(2+3)" returns "(2+3)" with minus set, "(2+3)" returns
   * "2+3", and "^5" returns "5" with minus set.
   */
  private static String getSubString_Var(String string, int start, int end) {
    String tempString = string.substring(start, end);
    int level = 0;
    minus = false;
    
    int flagStart = 0;
    int strLen = tempString.length();
    for (int i = 0; i < strLen; ++i) {
      if (tempString.charAt(i) == '^' && i == flagStart) {
        ++flagStart;
        minus = true;
      } 
      else {
        break;
      }
    }
    
    if (tempString.charAt(flagStart) == '(') {
      ++level;
      int tempLen = tempString.length();
      for (int i = flagStart + 1; i < tempLen; i++) {
        int tempChar = tempString.charAt(i);
        if (tempChar == '(') {
          ++level;
        } 
        else if (tempChar == ')') {
          --level;
        }
        if (level == 0 && i < tempString.length() - 1) {
          return tempString;
        }
      }
      
      if (minus) {
        return tempString.substring(flagStart, tempString.length());
      } 
      else {
        return tempString.substring(flagStart + 1, tempString.length() - 1);
      }
    }
    
    if (minus) {
      return tempString.substring(flagStart, tempString.length());
    } 
    else {
      return tempString;
    }
  }
  
  //------------------------------------------------------------------------------  
  private static int getFlag4Index(String string) {
    // Finds the leftmost +, -, *, / or % outside parentheses, index 0 included, so a leading '-'
    // is taken as an operator; negative values are written with '^'.
    int level = 0;
    int strLen = string.length();
    for (int i = 0; i < strLen; i++) {
      int tempChar = string.charAt(i);
      if (tempChar == '(') {
        ++level;
      } 
      else if (tempChar == ')') {
       --level;
      }
      
      if (level == 0) {
        if ((tempChar == '+') || (tempChar == '-') || (tempChar == '*') || (tempChar == '/') || (tempChar == '%')) {
          return i;
        }
      }
    }
    
    return -1;
  }
  
  //------------------------------------------------------------------------------
  private static int arithValue(String string) {
    int operator = 0;
    int first = 0;
    int second = 0;
    int result = 0;
    boolean isExpression;
    boolean isTmpminus;
    String allSub;
    int tempChar;
    int flag = 'x';
    
    do {
      allSub = string;
      allSub = getSubString_Var(allSub, 0, allSub.length());
      // minus is static and reset by each nested call, so it is copied before recursing.
      isTmpminus = minus;
      // Splits at the leftmost top-level operator, so evaluation groups from the right and ignores
      // precedence: "10-3-2" is 10 - (3 - 2) = 9, and "2*3+4" is 2 * 7 = 14. Parentheses give left
      // grouping: "(10-3)-2" is 5.
      operator = getFlag4Index(allSub);
      if (operator == -1) {
        isExpression = false;
        
        for (int i = 0; i < allSub.length(); i++) {
          tempChar = allSub.charAt(i);
          if (tempChar == '+' || tempChar == '-' || tempChar == '*' 
             || tempChar == '/' || tempChar == '%' || tempChar == '^' 
             || tempChar == '(') {
            isExpression = true;
            break;
          }
        }
        
        // No top-level operator, but operator characters or parentheses remain inside, so the
        // unwrapped text is evaluated again and the sign is applied afterwards.
        if (isExpression) {
          if (isTmpminus) {
            return -arithValue(allSub);
          }
          
          return arithValue(allSub);
        }

        if (isTmpminus) {
          return -getIntValue(allSub);
        }
        
        // A plain number or variable name. Unknown names give Integer.MAX_VALUE through
        // getIntValue.
        return getIntValue(allSub);
      }
      
      first = arithValue(allSub.substring(0, operator));
      flag = allSub.charAt(operator);
      second = arithValue(allSub.substring(operator + 1, allSub.length()));
      
      // Integer arithmetic, so / truncates toward zero: "7/2" gives 3.
      switch (flag) {
        case '+':
          result = first + second;
          break;
        case '-':
          result = first - second;
          break;
        case '*':
          result = first * second;
          break;
        case '/':
          result = first / second;
          break;
        case '%':
          result = first % second;
          break;
      }
    } while (false);
    
    return result;
  }
  
  //------------------------------------------------------------------------------
  private static boolean getBoolValue(String paramName) {
    // Recognises true, false and KEY_OK, which reads the confirm key. Any other text gives false.
    String param = paramName.trim();
    if (param.equals("true")) {
      return true;
    }
    
    if (param.equals("false")) {
      return false;
    }
    
    if (param.equals("KEY_OK")) {
      return MyGameCanvas.confirmKey;
    }
    return false;
  }
  
  //------------------------------------------------------------------------------
  private String getStrValue(String paramName) {
    // Used for <str name> parts in parseStr. Only "ac" is known; anything else gives a fixed error
    // marker.
    String param = paramName.trim();
    if (param.equals("ac")) {
      return "str1";
    }
    
    return "!!!error string!!!";
  }
  
  //------------------------------------------------------------------------------
  static String[] buff = new String[2];
  /**
   * Splits "name[index]" into the name and the index text; text without '[' gives null. The result
   * is the shared static buff, which the next call overwrites.
   */
  public static String[] parseArray(String paramName) {
    int index = paramName.indexOf("[");
    if (index == -1) {
      return null;
    }
    
    buff[0] = paramName.substring(0, index);
    buff[1] = paramName.substring(index + 1, paramName.indexOf("]"));
    
    return buff;
  }
  
  //------------------------------------------------------------------------------
  private static int getArrayValue(String[] param) {
    // The index text goes through sToi, so it may be a number or a plain name such as temp.
    // equiped always reads the equipment of sprite 0. Unknown names are logged and give
    // Integer.MAX_VALUE.
    String name = param[0];
    int id = sToi(param[1]);
    
    if (name.equals("event")) {
      return Script.scriptVar[id];
    } else if (name.equals("hp")) {
      return GameEngine.sprite[id].hp;

    } else if (name.equals("mp")) {
      return GameEngine.sprite[id].mp;
    } 
    else if (name.equals("mirror")) {
      return GameEngine.sprite[id].mirror;

    } else if (name.equals("equiped")) {
      return GameEngine.sprite[0].equips[id];
    } 
    else if (name.equals("equip")) {
      return GameEngine.getAllEquipNum(id);
    } 
    else if (name.equals("point")) {
      return MyMessage.PPData[id];
    }
    else {
      System.out.println("get array value error !!!   " + name);
      return Integer.MAX_VALUE;
    }
  }
  
  //------------------------------------------------------------------------------
  private void setArrayValue(String[] param, int val) {
    // Only event, mirror and mp can be written. event values are cast to short and mirror values
    // to byte, so 40000 stored in event[n] reads back as -25536. Other names are logged and
    // ignored.
    String name = param[0];
    int id = sToi(param[1]);

    if (name.equals("event")) {
      Script.scriptVar[id] = (short)val;
    } 
    else if (name.equals("mirror")) {
      GameEngine.sprite[id].mirror = (byte) val;
    } 
    else if (name.equals("mp")) {
      GameEngine.sprite[id].mp = val;
    } else {
      System.out.println("set array value error !!!    " + name);
    }
  }

  //------------------------------------------------------------------------------
  private static int getIntValue(String paramName) {
    // A plain integer is parsed first. Only when that fails is the trimmed text looked up as
    // name[index] or as temp, choice, isHit or money. Anything else is logged and gives
    // Integer.MAX_VALUE, which makes x<10 false and x>10 true.
    try {
      return Integer.parseInt(paramName);
    } catch (NumberFormatException e) {
      String param = paramName.trim();
      String[] array = parseArray(param);
      if (array != null) {
        return getArrayValue(array);
      }
      
      if (param.equals("temp")) {
        return Script.temp;
      }

      if (param.equals("choice")) {
        return MyGameCanvas.choice;
      }

      if (param.equals("isHit")) {
        return GameEngine.isHit;
      }

      if (param.equals("money")) {
        return GameEngine.money;
      }
      
      System.out.println("get int value error !!!:   " + paramName);
      return Integer.MAX_VALUE;
    }
  }

  //------------------------------------------------------------------------------
  private void set(String varName, String expression) {
    // The expression is evaluated before the target is parsed, since parsing a name in it reuses
    // parseArray's shared buffer. An unknown plain name is ignored without a log.
    int val = arithValue(expression);
    String[] array = parseArray(varName);
    if (array != null) {
      setArrayValue(array, val);
    }
    else if (varName.equals("temp")) {
      Script.temp = val;
    }
    else if (varName.equals("isHit")) {
      GameEngine.isHit = val;
    }
    else if (varName.equals("rollSpeed")) {
      // The value is cast to byte, so 300 becomes 44.
      GameEngine.rollSpeed = (byte) val;
    }
    else if (varName.equals("isPeace")) {
      GameEngine.isPeace = val;
    }
  }

  //------------------------------------------------------------------------------
  private String parseStr(String str) {
    // Copies the text outside angle brackets and replaces each <kind name> part: int looks the
    // name up with getIntValue, str uses getStrValue, and any other kind is dropped. Example:
    // "Gold <int money>" with money 50 gives "Gold 50". Text after a '<' that has no closing '>'
    // is dropped.
    StringBuffer buff = new StringBuffer();
    boolean isTxt = true;
    StringBuffer varName = new StringBuffer();
    for (int i = 0; i < str.length(); ++i) {
      char c = str.charAt(i);
      if (c == '<') {
        isTxt = false;
      }
      else if (c == '>') {
        isTxt = true;
        String[] s = getParams(varName.toString(), " ");
        if (s[0].equals("int")) {
          buff.append(getIntValue(s[1]));
        }
        else if (s[0].equals("str")) {
          buff.append(getStrValue(s[1]));
        }
        varName = new StringBuffer();
      }
      else {
        if (isTxt) {
          buff.append(c);
        }
        else {
          varName.append(c);
        }
      }
    }
    
    return buff.toString();
  }
}
