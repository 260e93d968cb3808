/*
 * Simulates one ward patient: it walks between stations along node paths, waits until its chosen
 * station is free, goes through timed treatment stages, loses health while waiting, and leaves by
 * the exit node when cured or when health falls below zero. Each frame, update() calls move(),
 * which may call tryStartMove(), treat(), adjustHealth() and arrive(), and arrive() may call
 * startTreatment(). treat() moves to the next stage through nextStage() and, at stage 7, routes
 * the patient out and pays the ward. The patient reads and writes shared HospitalGame state:
 * station occupantIndex, slotPatients, money, patientsCured, selectedPatient and mode. paint()
 * draws the body, the health bar and either a progress strip or a stage bubble.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Patient {

   /**
    * Set by arrive(); paint shows the stage bubble only after the first arrival.
    */
   public boolean arrived = false;
   public int arrivalTime = 0;

    public boolean altImage=false;
    public Sprite2 bodySprite, bodySpriteAlt, flagSprite;
    /**
     * Both tables are indexed by animation number; update sets 0 while x grows, 1 while x shrinks,
     * 3 while y grows, 2 while y shrinks and 6 when finished, and other numbers come from a
     * station's patientAnimation.
     */
    public static final int[] overlayFrames={2,3,1,0,5,4,0};
    public static final int[][] frameSequences={{6,6,7,7,8,8},{9,9,10,10,11,11},{3,3,4,4,5,5},{0,0,1,1,2,2},{13},{12},{4}};

    public int animation=0;
    public int frameIndex=0;
    public int frame=0;
    public int overlayFrame=0;
    /**
     * Indexed by patient type; the constructor uses it to choose between the two shared flag
     * sprites.
     */
    public static final boolean[] usesAltSprite={false,true,false,true,true,true,true,false,false,true};
    // per patient type: which treatment stages apply
    public static final boolean[][] stageAllowed={{true,true,true,false,true,false,true,true},
                                                    {true,true,true,false,true,true,true,true},
                                                    {true,true,true,false,true,false,true,true},
                                                    {true,true,true,false,true,false,true,true},
                                                    {true,true,true,false,true,true,true,true},
                                                    {true,true,true,false,true,false,true,true},
                                                    {true,true,true,true,true,true,true,true},
                                                    {true,true,true,false,true,true,true,true},
                                                    {true,true,true,true,true,true,true,true},
                                                    {true,true,true,true,true,false,true,true}};

    public HospitalGame  ward;

    public int type;
    public int patientId;
    /**
     * Slot index returned by ward.addPatientToSlot, also used as a node and station index; -1 when
     * the patient holds no slot.
     */
    public int assignedStation;


    public Vector path=null;
    public int prevX=0,prevY=0;
    public int posX,posY;
    public int targetX,targetY;
    /**
     * charge collects the doctor's registerHit score and is paid out on cure; targetStation is the
     * selection cursor moved by nextValidStation, prevValidStation and releaseStation.
     */
    public int charge,targetStation;
    /**
     * treatmentStage starts at 1 and reaching 7 means cured; currentStation is where the patient
     * stands and is -1 while walking.
     */
    public int treatmentStage,previousStage,destination,currentStation;
    public boolean visible;
    public boolean active;
    public long treatmentStart,treatmentEnd;
    public boolean inTreatment,finished,paused,waitingToMove,gaveUp;
    /**
     * health is capped at 1000000 and a value below zero triggers giveUp; progressEighths is the
     * treatment progress in eighths.
     */
    public int health,progressEighths;
    public boolean moving;
    public boolean succeeded;
    /**
     * Start node for the next setPath call; before a path is replaced, it is set to the path's
     * head so the new route starts from the node being approached.
     */
    public int nextPathNode;
    public int doctorIndex,couchIndex;
    
    
    /**
     * ward must be assigned before reset(), because reset reads ward.nodeCoords, exitNode and
     * firstNode to place the patient at the exit node.
     */
    public Patient(HospitalGame ward,int type,int id,int arrivalTime) {
        this.arrivalTime=arrivalTime;
        this.ward=ward;
        this.type=type;
        patientId=id;
        bodySprite=this.ward.gameController.bodySprites[type];
        bodySpriteAlt=this.ward.gameController.bodySpritesAlt[type];
        if (usesAltSprite[type]) {
         flagSprite=this.ward.gameController.flagSprite;
        } else flagSprite=this.ward.gameController.flagSpriteAlt;
        reset();
    }


    /**
     * Puts the patient back at the exit node, hidden and waiting to move, at stage 1 with full
     * health and no station, slot or path.
     */
    public void reset() {
        arrived=false;
        treatmentStage=1;
        previousStage=-1;
        inTreatment=false;
        posX=ward.nodeCoords[ward.exitNode].x;
        posY=ward.nodeCoords[ward.exitNode].y;
        targetX=posX;
        targetY=posY;
        finished=false;
        waitingToMove=true;
        visible=false;
        active=true;
        gaveUp=false;
        paused=false;
        altImage=false;
        health=1000000;
        charge=500;
        nextPathNode=ward.firstNode;
        assignedStation=-1;
        currentStation=-1;
        destination=-1;

        path=null;
        charge=0;
        targetStation=-1;
        moving=false;
        progressEighths=0;
        doctorIndex=0;
        couchIndex=-1;
    }

    /**
     * Commits the station picked with the cursor as the destination, but only while the patient
     * holds no slot above 0 and is not already walking. A station this patient already occupies,
     * or an occupied chair (3 to 2+chairCount), is ignored. Another occupied station above 2 is
     * accepted but sets waitingToMove, so move() retries later. The cursor is cleared in every
     * case.
     */
    public void releaseStation() {
        if (targetStation>-1 && assignedStation<1 && !moving) {
            if (ward.stations[targetStation].occupantIndex==patientId) {
               return;
            }
            if (targetStation>2&&targetStation<3+ward.chairCount) {
               if (ward.stations[targetStation].occupantIndex>-1) return; //occupied
            } else if (ward.stations[targetStation].occupantIndex>-1&&targetStation>2) {
               waitingToMove=true;  
            }
               
            destination=targetStation;
            
        }
        targetStation=-1;
    }

     /**
      * Per-frame entry point: moves the patient, then picks and advances the animation. Any
      * exception is printed with the patient id, and the method then returns.
      */
     public void update() {
        try {
         if (!active) return;

         move();

         if (active) {
            if (finished) {
              setAnimation(6,true);
            } else {
               // The vertical checks run after the horizontal ones, so diagonal movement shows the
               // up or down animation; testDiff is false, so an animation that is already playing
               // is not restarted.
               if ((targetX!=posX || targetY!=posY) && !inTreatment && !waitingToMove) {
                  if (posX>prevX) {
                    setAnimation(0,false);
                  } else if (posX<prevX) {
                    setAnimation(1,false);
                  }
                  if (posY>prevY) {
                    setAnimation(3,false);
                  } else if (posY<prevY) {
                    setAnimation(2,false);
                  }
               } else {
                  // While standing still, the patient takes the animation of the station it is at
                  // or heading to.
                  if (destination!=-1 || assignedStation>-1) {
                     int target;
                     if (waitingToMove || inTreatment) target=currentStation;
                     else {
                        if (assignedStation>-1) {
                           target=assignedStation;
                        } else target=destination;
                     }
                     // A patient waiting off any station keeps its animation.
                     if (target>-1) setAnimation(ward.stations[target].patientAnimation,true);

                  }
               }
               advanceFrame();
            }
            // Kept for the next frame's direction test.
            prevX=posX;
            prevY=posY;
         
         }
        } catch (Exception e) {
           System.out.println("exception in update patient,id="+patientId+":"+e);
           e.printStackTrace();
        }
     }

    /**
     * Health changes only while the patient is waiting: not in treatment, not given up, not paused
     * and below stage 7. The give-up check still runs in every case. treat clears inTreatment
     * before adding 300000, so that bonus applies.
     */
    public void adjustHealth(int amount) {
      if (!inTreatment && !gaveUp && !paused && treatmentStage<7) {
        health+=amount;
      }
      if (health<0 && !gaveUp) {
         giveUp();
      } else if (health>1000000) health=1000000;
    }

    public void move() {
      if (destination>-1&&destination!=currentStation&&!waitingToMove&&!moving) {
         tryStartMove();
      }
      // The decay rate is pointValues[0], or, for a patient standing still on a chair, the entry
      // chosen by that chair's frame. For example, a 40 ms frame at rate 5 removes 200 health. No
      // decay happens in tutorial mode, while the clock is stopped, or after a frame gap of 1000
      // ms or more.
      int decayRate=PatientTables.pointValues[0];
      if (!moving && currentStation>2 && currentStation<3+ward.chairCount) {
         decayRate=PatientTables.pointValues[ward.stations[currentStation].frame];
      }
      if (inTreatment) treat();
      if (!ward.gameController.tutorialMode&&GameController.clockRunning&&ward.gameController.lastFrameMs<1000) adjustHealth((int)-ward.gameController.lastFrameMs*decayRate);
      if ((!inTreatment&&!finished)) {
         if (waitingToMove&&assignedStation<1) {
            tryStartMove();
         }
         int diffX=(targetX-posX);
         int diffY=(targetY-posY);

         int nextNode=-1;
         int nextX=0,nextY=0;
         int dirX=diffX;
         int dirY=diffY;

         // While a path exists, the patient steers toward its first node, and currentStation is
         // cleared because it is off any station. Without a path, it jumps straight to the target.
         if (path!=null&&path.size()>0) {
            nextNode=((Integer)path.elementAt(0)).intValue();
            nextX=ward.nodeCoords[nextNode].x;
            nextY=ward.nodeCoords[nextNode].y;
            dirX=nextX-posX;
            dirY=nextY-posY;

            currentStation=-1;
         } else if (diffX!=0 || diffY!=0) {
            posX=targetX;
            posY=targetY;
         }
         // Steps 4 px per axis per frame and snaps onto the node once less than 5 px away; for
         // example, dirX=3 moves posX 4 px and then sets it to nextX.
         if (nextNode>-1) {
            if (dirX>0) {
                posX+=4;
            } else if (dirX<0) {
                posX-=4;
            }
            if (Math.abs(dirX)<5) posX=nextX; // prevent them from overshooting the destination
            if (dirY>0) {
                posY+=4;
            } else if (dirY<0) {
                posY-=4;
            }
            if (Math.abs(dirY)<5) posY=nextY;
            // A node within 4 px on both axes counts as reached. Reaching the exit node
            // deactivates the patient, ends the level when checkLevelDone says so, and otherwise
            // moves the selection off this patient. Any other node is popped from the path.
            if (MathUtil.abs(nextX-posX)<=4 &&MathUtil.abs(nextY-posY)<=4) {
               nextPathNode=((Integer)path.elementAt(0)).intValue();
               if (nextPathNode==ward.exitNode) {
                  active=false;
                  if (ward.checkLevelDone()) return;
                  if (ward.selectedPatient>-1&&ward.patients[ward.selectedPatient]==this) {
                     ward.selectNextPatient();
                     ward.mode=0;
                  }
                  return;
               } else {
                  path.removeElementAt(0);
               }
            }
            if (MathUtil.abs(targetX-posX)<=4&& MathUtil.abs(targetY-posY)<=4 && !waitingToMove) {
               if (path.size()==0) {
                  arrive();
               }
            }

         }
      }
      // Also catches a moving patient that reached its target without following path nodes, such
      // as after the jump above.
      if (moving && targetX-posX==0 && targetY-posY==0) {
         arrive();
      }
    }


    /**
     * Starts walking to destination if it is free; otherwise sets waitingToMove, so move() calls
     * again on a later frame. Destination 0 asks the ward for a waiting slot, which becomes both
     * the destination and assignedStation, and the method returns false when no slot is given. Any
     * other destination below stations.length is claimed by writing this patient's id into
     * occupantIndex.
     */
    private boolean tryStartMove() {
       if (destination>-1 && isStationFree(destination)) {
          moving=true;
          System.out.println("start moving");
          waitingToMove=false;
          // Leaving slot 0 for another destination releases that slot.
          if (assignedStation==0&& destination!=0) {
             System.out.println("patient "+patientId+"going to "+destination);
              ward.slotPatients[assignedStation]=-1;
              assignedStation=-1;
          }
          if(destination==0) {
            destination=ward.addPatientToSlot(patientId);
            assignedStation=destination;
            if (assignedStation==-1) return false;
          } else { 
            assignedStation=-1;
            if (destination<ward.stations.length) {
               ward.stations[destination].occupantIndex=patientId;
            }
          }
           targetX=ward.nodeCoords[destination].x;
           targetY=ward.nodeCoords[destination].y;
           if (path!=null&&path.size()>0) {
            nextPathNode=((Integer)path.elementAt(0)).intValue();
           }
          if (path!=null&&path.size()>0) path=null;

          if (!inTreatment) currentStation=-1;
          setPath(destination);
       } else waitingToMove=true;
       return true;
    }

    /**
     * Ends a walk and sets currentStation. Chairs start nothing. Destination 0 starts treatment
     * only for the holder of slot 0. At stage 2, the patient binds to the doctor whose station
     * this is, adds that doctor's registerHit score to charge and remembers the doctor's couch.
     * Stage 4 finishes the patient. Other stages start treatment unless the patient holds a slot
     * above 0.
     */
    private void arrive() {
       if (!arrived && patientId==0) {
       }
       arrived=true;
       moving=false;
       System.out.println("patient "+patientId+" arrived");
       posX=targetX;
       posY=targetY;
       if (assignedStation>-1) currentStation=assignedStation;
       else currentStation=destination;
       if (destination<3 || destination>2+ward.chairCount) {
          if (destination==0) { 
             if (assignedStation==0) startTreatment();
          } else {
             if (treatmentStage==2) {
                for (int d=0;d<ward.doctors.length;d++) {
                   if (currentStation==ward.doctors[d].stationIndex) {
                      doctorIndex=d;
                      couchIndex=(ward.doctors[d].couchStation);
                      System.out.println("****************setting doctor no "+doctorIndex+" for patient "+patientId);
                      break;
                   } else {
                      if (doctorIndex==-1) {
                        System.out.println("****************panic doctor no "+doctorIndex+" for patient "+patientId);
                      }
                   }
                }
                if (doctorIndex>-1) charge+=ward.doctors[doctorIndex].registerHit(type);
                else System.out.println("PANIC!!!! cant find doctor");
                startTreatment();
             } else if (treatmentStage==4) {
                finished=true;
             } else {
              if (assignedStation<1) startTreatment();
             }
          }
       }
       // A selected patient that arrived without finishing drops the ward from mode 1 back to mode
       // 0.
       if (finished==false && patientId==ward.selectedPatient && ward.mode==1) {
          ward.mode=0;
       }
    }


    /**
     * While time remains, progress is measured in eighths: start 1000, end 3000 and now 2000 give
     * 8*1000/2000 = 4. When time is up, the stage advances and health rises by 300000. On reaching
     * stage 7, the patient heads for the exit, frees its slot and pays charge plus a bonus.
     */
    private void treat() {
       if (GameController.getGameTime()>treatmentEnd) {
           inTreatment=false;
           previousStage=treatmentStage;
           treatmentStage=nextStage(treatmentStage);
           adjustHealth(300000);
           if (treatmentStage==7) {
             System.out.println("successfull treatment");
             destination=ward.exitNode;
             targetX=ward.nodeCoords[ward.exitNode].x;
             targetY=ward.nodeCoords[ward.exitNode].y;
             if (path!=null && path.size()>0) {
                nextPathNode=((Integer)path.elementAt(0)).intValue();
                path=null;
             }
             setPath(destination);

             // Bonus tier is health*5/1000000, capped at 4: health 650000 gives 3, and full health
             // gives 5, which is capped to 4.
             int level=health*5/1000000;
             if (level>4) level=4;
             int total=charge+ColumnLayout.bonusPoints[level];
             ward.money+=total;
             if (assignedStation>-1) {
                ward.slotPatients[assignedStation]=-1;
                assignedStation=-1;
             }
             ward.patientsCured++;

           }
           System.out.println("Treatment Stage = "+treatmentStage);
       } else {
            progressEighths=(int)(8*(GameController.getGameTime()-treatmentStart)/ (treatmentEnd-treatmentStart));
       }
    }


    /**
     * Skips stages this patient type may not take and stages with no stations. Column 7 is true in
     * every row of stageAllowed, so the loop stops by stage 7 whenever ward.treatmentStages[7] is
     * set.
     */
    private int nextStage(int stage) {
       do {
         stage++;
       } while (stageAllowed[type][stage]==false||ward.treatmentStages[stage]==null);
       System.out.println("end treatment stage "+stage);
       return stage;
    }


    /**
     * Clearing the cursor first makes nextValidStation return the first valid station.
     */
    public int nextStation() {
        targetStation=-1;
        return nextValidStation();
    }

    /**
     * Moves the cursor to the next entry of the -1-terminated list and wraps to the start; for
     * example, with {4,7,9,-1} and cursor 9, found equals last, so the result is 4. An empty list
     * returns -1, and a cursor not in the list selects the first entry.
     */
    public int nextValidStation() {
        int[] valid=validStations();
        int found=-1;
        int last=-1;
        for (int i=0;i<valid.length;i++) {
          if (valid[i]==-1) {
              last=i-1;
              break;
          }
          if (targetStation>-1&&targetStation==valid[i]) found=i;
        }
        if (last==-1) return -1;
        if (found==-1) found=0;
        else if (found==last) found=0;
        else found++;
        targetStation=valid[found];
        return targetStation;

     }

     /**
      * Mirror of nextValidStation: steps backward and wraps to the end, so cursor 4 in {4,7,9,-1}
      * gives 9. A cursor that is missing selects the last entry.
      */
     public int prevValidStation() {
        int[] valid=validStations();
        int found=-1;
        int last=-1;
        for (int i=0;i<valid.length;i++) {
          if (valid[i]==-1) {
              last=i-1;
              break;
          }
          if (targetStation>-1 && targetStation==valid[i]) found=i;
        }
        if (last==-1) return -1;
        if (found==-1 || found==0) found=last;
        else found--;
        targetStation=valid[found];
        return targetStation;
     }


     /**
      * Index 0 counts as free only while ward.slotPatients[2] is -1. The exit node is always free.
      * Any other station is free when it is unoccupied or occupied by this patient.
      */
     public boolean isStationFree(int index) {
        if (index==0) {
           int captured=ward.slotPatients[2];
           if (captured>-1) { 
              return false;
           } else return true;
        }
        if (index!=ward.exitNode && ward.stations[index].occupantIndex>=0 && ward.stations[index].occupantIndex!=patientId) return false;
        else return true;
     }
     /**
      * Builds a -1-terminated list of up to 30 stations for the stage the patient needs next;
      * during treatment that is the following stage. A finished patient gets an empty list. At
      * stage 3, a known couch is the only choice. Otherwise the list holds that stage's stations
      * whose frame is above 0, leaving out the exit and the current destination. The ward's free
      * chair is added when the patient is not on or heading to a chair and the stage's first
      * station is not the exit.
      */
     public int[] validStations() {
        System.out.println("get valid list");
        int[] valid=new int[30];
        valid[0]=-1;
        int pos=0;
        int stage=treatmentStage;
        if (finished) return valid;
        if (inTreatment) stage=nextStage(treatmentStage);
        if (stage==3&& couchIndex>-1) {
           System.out.println("Couch detected");
           valid[pos++]=(couchIndex);
           valid[pos]=-1;
           return valid;
        } else {
           boolean onChair=false;
           if (destination>2 && destination<3+ward.chairCount) onChair=true;
           if (currentStation>2 && currentStation<3+ward.chairCount) onChair=true;
           int[] indices=ward.treatmentStages[stage];
           for (int i=0;i<indices.length;i++) {
             if (indices[i]!=ward.exitNode && ward.stations[indices[i]].frame>0 && indices[i]!=destination) valid[pos++]=indices[i];
           }
           if (!onChair && indices[0]!=ward.exitNode) {
              if (ward.freeChairIndex>-1) valid[pos++]=ward.freeChairIndex;
           }
           valid[pos]=-1;

        }
        return valid;

     }

     /**
      * Returns -1 for a patient that gave up or is inactive, even if a destination is set.
      */
     public int currentTarget() {
        int target=-1;
        if (destination>=0 && !gaveUp && active) target=destination;
        return target;
     }

    /**
     * Slot holders and stations below 3 use station 0's level. Duration is
     * timeLimits[stage]*speedScales[level]/100, so a limit of 10000 at scale 80 lasts 8000
     * game-time units.
     */
    public void startTreatment() {
       inTreatment=true;
       treatmentStart=GameController.getGameTime();
       int cur=currentStation;

       if (assignedStation >-1  || cur<3) cur=0;
       System.out.println("station index="+cur);
       int level=ward.stations[cur].frame;
       int treatmentTime=PatientTables.timeLimits[treatmentStage] * PatientTables.speedScales[level]/100;
       // Stage 2 always gets the doctor factor; stage 3 gets it only when the patient's doctor is
       // the one the nurse was sent to, since && binds tighter than ||.
       if (treatmentStage==2 || treatmentStage==3&&doctorIndex==ward.doctorIndex) {
          treatmentTime=treatmentTime*PatientTables.hitWindows[2]/ 100;
       } 
       treatmentEnd=treatmentStart+treatmentTime;
    }

    /**
     * Copies the node array from findPath into a Vector of Integers that move() consumes from the
     * front. path stays null when no route comes back.
     */
    public void setPath(int destination) {
       System.out.println("Patient "+patientId+" SETTING PATH TO "+destination);
       path=null;
       int[] routef=findPath(nextPathNode,destination, ward.nodeLinks);
       if (routef!=null && routef.length>0) {
          path=new Vector();
          for (int i=0;i<routef.length;i++) {
              path.addElement(new Integer(routef[i]));
          }
       }

    }

    /**
     * Passes the destination first and the start node second to PathFinder.findPath.
     */
    public int[] findPath(int firstNode,int destNode,int[][] links) {
       int[] path=null;
       PathFinder pf=new PathFinder(links);
       path=pf.findPath(destNode,firstNode);
       if (path==null) System.out.println("PATH IS NULL");
       return path;
    }

    /**
     * testDiff=true restarts the animation even when it is already playing; false restarts it only
     * on change.
     */
    public void setAnimation(int ani,boolean testDiff) {
        if (testDiff || animation!=ani) {
          animation=ani;
          frameIndex=0;
          frame=frameSequences[animation][frameIndex];
          overlayFrame=overlayFrames[animation];
        }
    }

    /**
     * Loops the current frame sequence.
     */
    public void advanceFrame() {
        if (animation>-1) {
            frameIndex++;
            if (frameIndex>=frameSequences[animation].length) frameIndex=0;
            frame=frameSequences[animation][frameIndex];
        }
    }

    /**
     * Abandons treatment: frees any waiting slot, then walks to the exit with moving set,
     * rerouting from the node currently being approached. Outside tutorial mode, the selection
     * moves off this patient.
     */
    public void giveUp() {
        waitingToMove=false;
        gaveUp=true;
        inTreatment=false;
        finished=false;

        if (assignedStation >-1 ) {
           ward.slotPatients[assignedStation]=-1;
           assignedStation=-1;
        }
            moving=true;
            targetX=ward.nodeCoords[ward.exitNode].x;
            targetY=ward.nodeCoords[ward.exitNode].y;

            if (path!=null&&path.size()>0) {
               nextPathNode=((Integer)path.elementAt(0)).intValue();
               path=null;
            }
           setPath(ward.exitNode);
           if (ward.selectedPatient>-1&&ward.patients[ward.selectedPatient]==this && ward.gameController.tutorialMode==false) {
              ward.selectNextPatient();
              ward.mode=0;
           }
        
        System.out.println("failed treatment");
    }


    /**
     * The body is drawn bottom-centred on posX and posY, and frames 12 and 13 are shifted 10 px
     * sideways. The body is hidden when finished (a finished image is drawn instead), during
     * stage-4 treatment, or on a station of type 4.
     */
    public void paint(Graphics g,int displayX,int displayY) {
      if (active && visible) {
        int x=posX-displayX-bodySprite.frameWidth/2;
        int y=posY-displayY-bodySprite.frameHeight+2;
        if (frame==12) {
           x+=10;
           y-=2;
        }
        if (frame==13) {
           x-=10;
           y-=2;
        }
        boolean drawBody=true;

        if (finished) {
           g.drawImage(ward.gameController.finishedImage,x+bodySprite.frameWidth/2,y,0);
           drawBody=false;
        }
        if (inTreatment&&treatmentStage==4) drawBody=false;
        if (currentStation>-1 && ward.stations[currentStation].stationType==4) drawBody=false;
        if (drawBody) {
          bodySprite.draw(g,frame,x,y,false);

          if (altImage) flagSprite.draw(g,overlayFrame,x,y,false);
          else bodySpriteAlt.draw(g,overlayFrame,x,y,false);
       }
       if (!gaveUp) {
          Image hb=ward.gameController.healthBar;
          // The health bar strip holds 5 frames: health 1000000 gives frame 4, 200000 gives 0 and
          // 1 also gives 0.
          int hFrame=(health-1)*5/1000000;
          int iw=hb.getWidth()/5;
          BaseCanvas.drawRegion(g,hb, x+(bodySprite.frameWidth-iw)/2,y+bodySprite.frameHeight*3/4,hFrame*iw,0,(hFrame+1)*iw, hb.getHeight());

          Image sb=ward.gameController.bubbleImage;
          Image spb=ward.gameController.progressImage;
          Image s1=ward.gameController.stageIcon1;
          Image s2=ward.gameController.stageIcon2;
          Image s3=ward.gameController.stageIcon3;
          Image s4=ward.gameController.stageIcon4;
          Image s5=ward.gameController.stageIcon5;
          Image s6=ward.gameController.stageIcon6;
          int sbx=x+bodySprite.frameWidth/2+bodySprite.frameWidth/ 10;
          int sby=y-sb.getHeight()+ 15;
          int sti=sby+sb.getHeight()*2/3/2;

          // During treatment, progressEighths selects one of 8 frames in the progress strip.
          // Otherwise an arrived, unfinished patient shows a bubble with the icon for its current
          // stage 1 to 6.
          if (inTreatment) {
              int fi=progressEighths* spb.getWidth()/8;
              BaseCanvas.drawRegion(g,spb, sbx-sb.getWidth()/2,sby,fi,0,fi+spb.getWidth()/8,spb.getHeight());
          } else if (!finished && arrived) {
              if (treatmentStage<7) g.drawImage(sb,sbx, sby,Graphics.TOP|Graphics.HCENTER);
              switch(treatmentStage) {
                  case 1: g.drawImage(s1,sbx, sti,Graphics.VCENTER|Graphics.HCENTER);
                     break;
                  case 2: g.drawImage(s2,sbx, sti,Graphics.VCENTER|Graphics.HCENTER);
                     break;
                  case 3: g.drawImage(s3,sbx, sti,Graphics.VCENTER|Graphics.HCENTER);
                     break;
                  case 4: g.drawImage(s4,sbx, sti,Graphics.VCENTER|Graphics.HCENTER);
                     break;
                  case 5: g.drawImage(s5,sbx, sti,Graphics.VCENTER|Graphics.HCENTER);
                     break;
                  case 6: g.drawImage(s6,sbx, sti,Graphics.VCENTER|Graphics.HCENTER);
                     break;
              }


          }
       }
      }

    }

    public void setAltImage(boolean mode) {
        altImage=mode;
    }



   
        
    /**
     * Fixed 35x80 box, with posX as its horizontal centre and posY as its bottom edge.
     */
    public int getSpriteWidth() { return 35; }
    public int getSpriteHeight() { return 80; }
    public int getLeft() {
      return posX-this.getSpriteWidth()/2;
    }
    public int getTop() {
      return posY-this.getSpriteHeight();
    }
         
    /**
     * Sends the patient to a waiting slot, which becomes both assignedStation and destination, and
     * reroutes from the node currently being approached.
     */
    public void redirect(int slot) {
    	assignedStation=slot;
       destination=slot;
       targetX=ward.nodeCoords[destination].x;
       targetY=ward.nodeCoords[destination].y;
       moving=true;
       if (path!=null&&path.size()>0) {
          nextPathNode=((Integer)path.elementAt(0)).intValue();
          path=null;
       }
       if (!inTreatment) currentStation=-1;

       setPath(destination);
   	
   }


}
