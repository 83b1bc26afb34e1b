/*
 * Serializable container for subscription data: a public status, code and message, plus a private
 * list of Data entries. Each Data holds two lists: a user's current subscriptions (MySubscription)
 * and the plans on offer (Plan). Two more nested types describe plans: AllPlans for a plan listing
 * with duration text, and MyPlans for a purchased plan with start, expiry and order details. All
 * nested types are static, so none needs an outer instance to be created. Every value is a plain
 * string with no parsing or checks.
 */
package com.app.spardhamantraacademy.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class SubscribtionPlan implements Serializable {


    public String status;
    public String code;
    public String message;
    /**
     * Reached only through getDalaList and setDalaList, which hand out and store the list itself,
     * so a caller's later changes to that list show up here; it stays null until set.
     */
    private ArrayList<Data> dalaList;

    public ArrayList<Data> getDalaList() {
        return dalaList;
    }

    public void setDalaList(ArrayList<Data> dalaList) {
        this.dalaList = dalaList;
    }


    /**
     * Groups one user's subscriptions with the available plans; both lists are null until their
     * setters run.
     */
    public static class Data {

        private ArrayList<MySubscription> mySubscriptions;


        private ArrayList<Plan> plans;


        /**
         * Returns the stored list as is, not a copy.
         */
        public ArrayList<MySubscription> getMySubscriptions() {
            return mySubscriptions;
        }

        public ArrayList<Plan> getPlans() {
            return plans;
        }

        public void setMySubscriptions(ArrayList<MySubscription> mySubscriptions) {
            this.mySubscriptions = mySubscriptions;
        }

        public void setPlans(ArrayList<Plan> plans) {
            this.plans = plans;
        }

        /**
         * One plan as listed for purchase: name, price, duration, id, description and a separate
         * duration_with_type text.
         */
        public static class AllPlans implements Serializable {

            private String plan_name;
            private String price;
            private String duration;
            private String plan_id;
            private String plan_desc;

            public String getDuration() {
                return duration;
            }

            public String getPlan_id() {
                return plan_id;
            }

            public String getDuration_with_type() {
                return duration_with_type;
            }

            /**
             * An ordinary private field declared between the accessors; it is separate from
             * duration, so setting one leaves the other unchanged.
             */
            private String duration_with_type;

            public String getPlan_desc() {
                return plan_desc;
            }

            public String getPlan_name() {
                return plan_name;
            }

            public String getPrice() {
                return price;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }

            public void setPlan_id(String plan_id) {
                this.plan_id = plan_id;
            }

            public void setDuration_with_type(String duration_with_type) {
                this.duration_with_type = duration_with_type;
            }

            public void setPlan_desc(String plan_desc) {
                this.plan_desc = plan_desc;
            }

            public void setPlan_name(String plan_name) {
                this.plan_name = plan_name;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }


        /**
         * A plan identified by subscriptionId and subscriptionName, with price and duration kept
         * as text.
         */
        public static class Plan implements Serializable {

            private String subscriptionId;
            private String subscriptionName;
            private String price;
            private String duration;


            public String getDuration() {
                return duration;
            }

            public String getPrice() {
                return price;
            }

            public String getSubscriptionId() {
                return subscriptionId;
            }

            public String getSubscriptionName() {
                return subscriptionName;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setSubscriptionId(String subscriptionId) {
                this.subscriptionId = subscriptionId;
            }

            public void setSubscriptionName(String subscriptionName) {
                this.subscriptionName = subscriptionName;
            }
        }


        /**
         * One of the user's subscriptions with its subscribed date, validTill date and isActive
         * flag, all strings.
         */
        public static class MySubscription {

            private String subscriptionId;
            private String subscriptionName;
            private String subscribedDate;
            private String validTill;
            private String isActive;


            /**
             * The flag is a string, so callers compare its text rather than test a boolean.
             */
            public String getIsActive() {
                return isActive;
            }

            public String getValidTill() {
                return validTill;
            }

            public String getSubscribedDate() {
                return subscribedDate;
            }

            public String getSubscriptionId() {
                return subscriptionId;
            }

            public String getSubscriptionName() {
                return subscriptionName;
            }

            public void setIsActive(String isActive) {
                this.isActive = isActive;
            }

            /**
             * The parameter is spelled validtill, but the value is stored in the validTill field.
             */
            public void setValidTill(String validtill) {
                this.validTill = validtill;
            }

            public void setSubscribedDate(String subscribedDate) {
                this.subscribedDate = subscribedDate;
            }

            public void setSubscriptionId(String subscriptionId) {
                this.subscriptionId = subscriptionId;
            }

            public void setSubscriptionName(String subscriptionName) {
                this.subscriptionName = subscriptionName;
            }
        }
    }

    /**
     * A plan the user has bought, with status, creation, start and expiry dates, price, duration
     * text, subscription id, plan id and Order_id.
     */
    public static class MyPlans implements Serializable {

        private String status;
        private String plan_name;
        private String plan_desc;
        private String created_date;
        private String price;
        private String start_date;
        private String expiry_date;
        private String duration_with_type;
        private String sub_id;
        private String plan_id;
        /**
         * The capitalised name is kept as is; getOrder_id and setOrder_id reach it.
         */
        private String Order_id;


        public String getCreated_date() {
            return created_date;
        }

        public String getDuration_with_type() {
            return duration_with_type;
        }

        public String getExpiry_date() {
            return expiry_date;
        }

        public String getOrder_id() {
            return Order_id;
        }

        public String getPlan_desc() {
            return plan_desc;
        }

        public String getPlan_id() {
            return plan_id;
        }

        public String getPlan_name() {
            return plan_name;
        }

        public String getPrice() {
            return price;
        }

        public String getStart_date() {
            return start_date;
        }

        public String getStatus() {
            return status;
        }

        public String getSub_id() {
            return sub_id;
        }

        public void setCreated_date(String created_date) {
            this.created_date = created_date;
        }

        public void setDuration_with_type(String duration_with_type) {
            this.duration_with_type = duration_with_type;
        }

        public void setExpiry_date(String expiry_date) {
            this.expiry_date = expiry_date;
        }

        /**
         * Assigns without this, which works because the parameter order_id differs from the field
         * Order_id in case.
         */
        public void setOrder_id(String order_id) {
            Order_id = order_id;
        }

        public void setPlan_desc(String plan_desc) {
            this.plan_desc = plan_desc;
        }

        public void setPlan_id(String plan_id) {
            this.plan_id = plan_id;
        }

        public void setPlan_name(String plan_name) {
            this.plan_name = plan_name;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setStart_date(String start_date) {
            this.start_date = start_date;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSub_id(String sub_id) {
            this.sub_id = sub_id;
        }


    }


}
