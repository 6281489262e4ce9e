/*
 * Describes a job with a required education and a base salary. Its level and pay depend on the
 * logged-in account's work experience and education, read from UserActivity.account.
 * calculateLevel drives both getFinalSalary and neededForNextLevel. getId is the job's index in
 * Globals.jobs, or -1 if this instance is not in that list.
 */
package com.selsavo.hardlife.game.objects;

import com.selsavo.hardlife.Globals;
import com.selsavo.hardlife.game.activities.UserActivity;
import com.selsavo.hardlife.utilities.mathematics.Maths;

public class Job {
    private final String title;
    private final int education;
    private final int salary;

    public Job(String title, int education, int salary){
        this.title = title;
        this.education = education;
        this.salary = salary;
    }

    public String getTitle(){
        return title;
    }

    public int getFinalSalary(){
        int level = calculateLevel();
        // salary/10 is integer division, so it is truncated. Salary 95 at level 3 gives
        // 95 + 2 × 9 = 113.
        return salary + (level <= 1 ? 0 : (level - 1) * (salary / 10));
    }
    public int getSalary(){
        return salary;
    }
    public int getEducation(){
        return education;
    }
    public int getId(){
        Globals g = Globals.getInstance();
        return g.jobs.indexOf(this);
    }
    /**
     * Returns 0 when the account lacks the required education. Otherwise one level is gained per
     * salary/5 experience, clamped to 1..10. Example: salary 100 and exp 45 give 45/20 = 2.25,
     * floored to 2, plus 1 for level 3.
     */
    public int calculateLevel(){
        int exp = UserActivity.account.getWorkExp(this);
        if(UserActivity.account.getEducation() < education) return 0;
        return Maths.clamp((int)Math.floor(exp/(salary/5.0F))+1, 1, 10);
    }
    /**
     * Returns -1 at level 10; otherwise the experience at which the next level starts. Salary 100
     * at level 3 gives 20 × 3 = 60. Level 0 gives 0.
     */
    public int neededForNextLevel(){
        int lvl = calculateLevel();
        if(lvl == 10) return -1;
        return (int)Math.floor(salary / 5.0F) * lvl;
    }
    @Override
    public String toString(){
        return title;
    }
}
